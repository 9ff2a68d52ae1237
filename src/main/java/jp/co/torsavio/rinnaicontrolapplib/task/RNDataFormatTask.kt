/*
 * Stops the host activity's MQTT receiver and, when mIsReset is set, clears stored preferences on
 * a background thread. It then reports success or failure through the callback on the UI thread.
 * Any exception, including a failed cast of the context, produces the failure path.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.os.AsyncTask

import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * RNDataFormatTask
 *
 * 設定リセット利用 のタスク
 */
internal class RNDataFormatTask(private val mContext: Context, callback: RNDataFormatTaskCallback, // 設定リセットかどうか
                                private val mIsReset: Boolean) : AsyncTask<String, Int, Boolean>() {

    private var mCallback: RNDataFormatTaskCallback? = null

    interface RNDataFormatTaskCallback {
        fun onDataFormatComplete(sender: RNDataFormatTask)
        fun onDataFormatFail()
    }

    init {
        mCallback = callback
    }

    fun execute() {
        // The empty string only satisfies the vararg signature; doInBackground never reads params.
        execute("")
    }

    override fun doInBackground(vararg params: String): Boolean? {
        var ret: Boolean? = false
        try {
            // The context must be an RNBaseActivity; otherwise the ClassCastException is caught
            // and the task returns false.
            val rctActivity = mContext as RNBaseActivity
            rctActivity.rnApplication

            //MQTTの切断
            rctActivity.unregisterMQTTMessageReceiver(mContext)

            //初期化チェック
            if (mIsReset) {
                RNSharedPreference.reset(mContext)
            }

            ret = true
        } catch (e: Exception) {
            // 失敗時はfalseを返す
        }
        return ret
    }

    override fun onPostExecute(result: Boolean?) {
        if (mCallback != null) {
            // doInBackground only ever returns true or false, so the non-null assertion holds.
            if (result!!) {
                mCallback!!.onDataFormatComplete(this)
            } else {
                //失敗
                mCallback!!.onDataFormatFail()
            }
        }
    }
}
