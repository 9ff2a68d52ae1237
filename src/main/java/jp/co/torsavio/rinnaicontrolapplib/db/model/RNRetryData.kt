/*
 * Keeps an instance id, property index, epc and value bytes together as one retry record.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNRetryData {
    var instanceId: Int = 0
    var propertyIdx: Int = 0
    var epc: Int = 0
    var value: ByteArray? = null
}
