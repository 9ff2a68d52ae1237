/*
 * Plain mutable holder for one device property: its identifiers, names, access rule, raw byte
 * value, data type and epc, with no behaviour of its own.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class ENLDevicePropertyObject {
    var rowId: Int = 0
    var insId: Int = 0
    var insCode: Int = 0
    var nodeInsId: Int = 0
    var name: String? = null
    var propertyName: String? = null
    var propertyIdx: Int = 0
    var valueName: String? = null
    var accessRule: Int = 0
    var byteValue: ByteArray? = null
    var dataTypeId: Int = 0
    var epc: Int = 0
}
