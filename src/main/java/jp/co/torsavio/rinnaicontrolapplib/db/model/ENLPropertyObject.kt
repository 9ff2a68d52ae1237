/*
 * Pairs a value's display name with its raw bytes; both start null.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class ENLPropertyObject {
    var valueName: String? = null
    var byteValue: ByteArray? = null
}
