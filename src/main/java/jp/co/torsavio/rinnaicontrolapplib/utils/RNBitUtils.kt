/*
 * Keeps per-screen first-display flags packed into one integer stored through RNSharedPreference.
 * Each key is a distinct power of two, so screens can be set, cleared or tested on their own. Each
 * change reads the stored value, applies a bitwise operation and writes the whole integer back.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.content.Context
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

object RNBitUtils {
    // プリファレンスに保存するビットフラグ（画面ごとの初回表示チェック用）
    val KEY_BATH_ROOM = 0x0001 // 01

    val KEY_BATH_DRYER = 0x0002 // 02

    val KEY_ECO_INFO = 0x0004 // 04

    val KEY_ENE_CHECK = 0x0008 // 08

    val KEY_FLOOR_HEATING = 0x0010 // 16

    val KEY_HYBRID = 0x0020 // 32

    val KEY_TARGET_SETTING = 0x0040 // 64

    val KEY_UNIT_PRICE = 0x0080 // 128

    val KEY_WATER_HEATER = 0x0100 //　256

    val KEY_BATH_SWITCH = 0x0200 // 512

    val KEY_WATCHING = 0x0400 // 1024

    /**
     * 目的のFlagをビットにする
     * @param targetFlag
     */
    fun setTargetFlag(context: Context, targetFlag: Int) {
        // OR-ing adds the bit and leaves the others as they are, e.g. stored 0x0005 with
        // KEY_BATH_DRYER 0x0002 becomes 0x0007.
        val current = RNSharedPreference.getFirstSight(context)
        val target = current or targetFlag
        saveFlag(context, target)
    }

    /**
     * 対象のFlagを削除する
     * @param targetFlag
     */
    fun removeTargetFlag(context: Context, targetFlag: Int) {
        val current = RNSharedPreference.getFirstSight(context)
        // AND with the inverted mask clears only the given bits, e.g. 0x0007 with KEY_ECO_INFO
        // 0x0004 becomes 0x0003.
        val target = current and targetFlag.inv()
        saveFlag(context, target)
    }

    /**
     * Flag全消し！
     */
    fun removeAllFlags(context: Context) {
        // After this, getTargetFlag returns false for every key.
        saveFlag(context, 0)
    }

    /**
     * 対象のFlagがあるかどうかを確認する
     * @param targetFlag
     */
    fun getTargetFlag(context: Context, targetFlag: Int): Boolean {
        val current = RNSharedPreference.getFirstSight(context)
        // Infix and binds tighter than >, so this is (current and targetFlag) > 0; with a mask of
        // several bits it is true if any one of them is set.
        return current and targetFlag > 0
    }

    private fun saveFlag(context: Context, target: Int) {
        RNSharedPreference.setFirstSight(context, target)
    }
}
