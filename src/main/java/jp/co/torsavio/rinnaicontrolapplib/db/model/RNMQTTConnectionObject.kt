/*
 * Holds a main client ID and password plus two sub-client ID/password pairs; none of the six
 * fields is nullable.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNMQTTConnectionObject {
    var clientID: String = ""
    var clientPW: String = ""
    var sub1ClientID: String = ""
    var sub1ClientPW: String = ""
    var sub2ClientID: String = ""
    var sub2ClientPW: String = ""
}
