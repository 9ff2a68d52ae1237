/*
 * A thin wrapper that passes debug and error messages to android.util.Log.
 */
package jp.co.torsavio.rinnaicontrolapplib.log

import android.util.Log

/**
 * ログ出力（Android のログへ書き出す）
 */
object RNLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
