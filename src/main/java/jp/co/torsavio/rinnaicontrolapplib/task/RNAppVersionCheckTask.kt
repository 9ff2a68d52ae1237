/*
 * Runs the app version check as a background task and reports the outcome through the callback.
 * The check URL is read from resources at construction and passed to the AsyncTask run, but
 * doInBackground never uses it. doInBackground waits about two seconds and returns 0.
 * onPostExecute then calls the update-not-required callback for 0, and the update-required
 * callback for null or any other value.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.os.AsyncTask
import jp.co.torsavio.rinnaicontrolapplib.R

//
// アプリバージョンチェックタスク
//
class RNAppVersionCheckTask(context: Context,
                            callback: RNAppVersionCheckTaskCallback)
    : AsyncTask<String, Int, Int>() {

    /** アプリバージョンチェックタスクのインターフェース */
    interface RNAppVersionCheckTaskCallback {

        /**
         * バージョンアップ不要処理
         */
        fun onAppVersionUpNotRequire(task: RNAppVersionCheckTask)

        /**
         * アップデート必須処理
         */
        fun onAppVersionUpRequire(task: RNAppVersionCheckTask)
    }

    /** コールバック */
    private var mCallback: RNAppVersionCheckTaskCallback? = null

    /** バージョンチェックURL */
    private val mVersionCheckUrl: String

    init {
        // メンバ変数初期化
        mCallback = callback

        // バージョン確認先URL取得
        this.mVersionCheckUrl = context.getString(R.string.version_check_url)
    }

    /**
     * Call at most once per instance, because AsyncTask allows only a single execution and a
     * second call throws IllegalStateException.
     */
    fun execute() {

        // バージョンチェック開始
        super.execute(mVersionCheckUrl)
    }

    //
    // ★★★AsyncTaskインターフェース★★★
    //
    override fun onPreExecute() {
        super.onPreExecute()

    }

    /**
     * Runs on the UI thread. With the current background result of 0, this always takes the
     * not-required branch.
     */
    override fun onPostExecute(result: Int?) {
        super.onPostExecute(result)

        // コールバックなければ何もしない
        if (mCallback != null) {

            // リザルトなければアップデート必須
            if (result == null || result != 0) {
                mCallback!!.onAppVersionUpRequire(this);

            } else {
                mCallback!!.onAppVersionUpNotRequire(this);

            }
        }
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    override fun doInBackground(vararg params: String): Int? {

        // 2秒遅延
        try {
            // An interrupt only ends the wait early and is swallowed, so the result is still 0.
            Thread.sleep(2000)
        } catch (e: InterruptedException) {
        }

        // アップデート不要
        return 0
    }
}
