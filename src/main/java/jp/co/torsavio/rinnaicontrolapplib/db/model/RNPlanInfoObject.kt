/*
 * Describes one plan by index, pattern and name, holding its plan bytes and post bytes as separate
 * nullable arrays.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNPlanInfoObject {
    var planIndex: Int = 0
    var patternId: Int = 0
    var planName: String? = null
    var planData: ByteArray? = null
    var postData: ByteArray? = null
}
