/*
 * Carries one property value keyed by class, instance, epc and property index, with length kept as
 * its own field beside the value array.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNMQTTObject {
    var classIdx: Int = 0
    var instanceIdx: Int = 0
    var instanceCode: Int = 0
    var epc: Int = 0
    var propertyIdx: Int = 0
    var value: ByteArray? = null
    var length: Int = 0
}
