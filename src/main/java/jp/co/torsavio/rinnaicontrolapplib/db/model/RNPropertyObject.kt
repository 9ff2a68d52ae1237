/*
 * Holds four nullable byte arrays, mBathFC and three mFloorHeat variants, with no logic of its
 * own.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNPropertyObject {
    var mBathFC: ByteArray? = null
    var mFloorHeatF4: ByteArray? = null
    var mFloorHeatF8: ByteArray? = null
    var mFloorHeatFA: ByteArray? = null
}
