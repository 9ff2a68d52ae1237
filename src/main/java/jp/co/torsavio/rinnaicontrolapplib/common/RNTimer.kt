/*
 * Runs a single TimerTask once after a delay in milliseconds and refuses a second start until stop
 * is called. stop cancels the Timer, and start makes a new one, since a cancelled Timer cannot
 * schedule again.
 */
package jp.co.torsavio.rinnaicontrolapplib.common

import java.util.Timer
import java.util.TimerTask

import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

class RNTimer {
    private var mTimer: Timer?
    private var mIsStart = false

    init {
        mTimer = Timer()
    }

    /**
     * タイマーを開始する
     * @return タイマー開始成功時はtrue, 失敗時はfalse
     */
    fun start(task: TimerTask, waitTime: Int): Boolean {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mIsStart) {
            // すでに実行中の場合は何もしない
            return false
        }
        // Nothing clears this when the task runs, so start keeps returning false after the task
        // fires until stop is called.
        mIsStart = true

        RNLog.d(TAG, "timer start")
        mTimer!!.schedule(task, waitTime.toLong())
        return true
    }

    /**
     * 実行中のタイマーを停止する
     */
    fun stop() {
        mIsStart = false
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        RNLog.d(TAG, "timer stop")
    }

    companion object {
        private const val TAG = "RNTimer"
    }
}
