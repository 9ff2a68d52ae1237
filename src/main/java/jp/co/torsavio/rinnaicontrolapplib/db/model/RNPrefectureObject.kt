/*
 * One prefecture entry with index, name and kana reading; the same index field appears in
 * RNCityObject.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNPrefectureObject {
    var prefectureIdx: Int = 0
    var name: String? = null
    var nameKana: String? = null
}
