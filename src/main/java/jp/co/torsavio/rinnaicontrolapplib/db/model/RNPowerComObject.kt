/*
 * Pairs a numeric powerComId with an optional name that starts null.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNPowerComObject {
    var powerComId: Int = 0
    var powerComName: String? = null
}
