/*
 * Mutable record of one city entry, tied to a prefecture through prefectureIdx, with kana name and
 * optional detail text.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNCityObject {
    var cityIdx: Int = 0
    var prefectureIdx: Int = 0
    var groupCode: Int = 0
    var name: String? = null
    var nameKana: String? = null
    var isDetail: Boolean = false
    var detail: String? = null
    var divisionId: Int = 0
}
