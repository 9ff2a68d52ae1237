/*
 * Handles the one-time-password step of initial setup. The next button starts a timeout timer and
 * a module connection task with the typed code. If that task succeeds and cloud is enabled, a
 * cloud connection API task runs next, and its success marks setup as initialized and opens the
 * watching top screen. mIsCountDown is the shared gate: it is true only while the timer runs,
 * callbacks and the timeout act only while it is true, and stopConnectTimer clears it, so the
 * first of success, failure, timeout or pause ends the attempt. Saved settings are read in
 * onCreate and written back in onPause unless setup completed.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import java.util.TimerTask
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.common.RNTimer
import jp.co.torsavio.rinnaicontrolapplib.db.model.RNMQTTConnectionObject
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.task.RNCloudConnectionAPITask
import jp.co.torsavio.rinnaicontrolapplib.task.RNModuleConnectionTask

/**
 * アプリ初期設定 ワンタイムパスワード入力
 */
class RNInitializeCodeAuthActivity : RNBaseInitializeActivity() {
    /**
     * Set from the return value of RNTimer.start and cleared by stopConnectTimer. Task results and
     * the posted timeout are ignored while it is false.
     */
    private var mIsCountDown = false

    /** メイン接続処理タイマー  */
    private var mConnectionTimer: RNTimer? = null

    /** ワンタイムパスワード入力欄  */
    private lateinit var mAppCodeView: EditText

    /** 接続設定 */
    private lateinit var mMQTTConnectionObject: RNMQTTConnectionObject

    /** サブ親機検索フラグ */
    private var mIsSub = false

    /** 初期設定成功フラグ  */
    private var mIsComplete = false

    /** 初期設定後の復元用  */
    private var mIsInitialize = false
    /**
     * Together with mMQTTConnectionObject, mIsSub and mIsInitialize, these hold the preference
     * values read in onCreate. onPause writes them back if setup did not complete, which undoes
     * anything the connection tasks saved.
     */
    private var mIsCloud = false
    private var mRootCA: String? = null
    private lateinit var mCertClientId: String
    private lateinit var mCertClientKey: String

    /** ワンタイムパスワード  */
    private var mOneTimePass = ""

    /** メイン接続タスク  */
    private var mConnectionTask: RNModuleConnectionTask? = null

    /** クラウド接続APIタスク  */
    private var mCloudAPITask: RNCloudConnectionAPITask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_code_auth)

        // 次へボタン
        setNavigationRightButton(
            R.drawable.navigation_next_button,
            View.OnClickListener { view -> onClickNextButton(view) })
        // ワンタイムパスワード入力欄
        val codeView = findViewById<RelativeLayout>(R.id.code_view)
        codeView.setOnClickListener { v -> onClickAppCode(v) }

        mAppCodeView = findViewById(R.id.code_value)
        mAppCodeView.setOnKeyListener { view, keyCode, event ->
            onKeyOnetimePassword(
                view,
                keyCode,
                event
            )
        }

        // Index 6 lights the seventh page marker.
        setPage(6)
        setNavigationBack()

        // 復元用に現在の初期設定ステータスを保持
        mMQTTConnectionObject = RNSharedPreference.getConnectionInfo(this)
        // The snapshot is taken before any connection attempt, so it holds the values from before
        // this screen changed anything.
        mIsSub = RNSharedPreference.getIsSubSearchDevice(this)
        mIsInitialize = RNSharedPreference.getIsInitialize(this)
        mIsCloud = RNSharedPreference.isCloudEnable(this)
        mRootCA = RNSharedPreference.getCloudRootCA(this)
        mCertClientId = RNSharedPreference.getCloudCertClientId(this)
        mCertClientKey = RNSharedPreference.getCloudCertClientKey(this)

        // A stored value of "update" is kept. Any other value is replaced by "addHouse".
        if (RNSharedPreference.getWatchingMainSubStatus(applicationContext) != "update") {
            RNSharedPreference.setWatchingMainSubStatus(applicationContext, "addHouse")
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancelling the task and then stopping the timer clears mIsCountDown. Because of that, a
        // result that arrives after leaving the screen is dropped.
        if (mConnectionTask != null) {
            mConnectionTask!!.cancel(true)
            mConnectionTask = null
        }
        stopConnectTimer()

        RNSharedPreference.setSearchDeviceExecuted(this@RNInitializeCodeAuthActivity, false)
        // 復元対応
        if (!mIsComplete) {
            // Skipped once finishCloudAPI has set mIsComplete. Otherwise leaving mid-attempt or
            // after a failure puts back the saved connection, sub-search, initialize and cloud
            // certificate values.
            RNSharedPreference.setConnectionInfo(this, mMQTTConnectionObject)
            RNSharedPreference.setIsSubSearchDevice(this, mIsSub)
            RNSharedPreference.setIsInitialize(this, mIsInitialize)
            RNSharedPreference.setCloudEnable(this, mIsCloud)
            RNSharedPreference.setCloudRootCA(this, mRootCA!!)
            RNSharedPreference.setCloudCertClientId(this, mCertClientId)
            RNSharedPreference.setCloudCertClientKey(this, mCertClientKey)
        }
        rnApplication.removeActivity(this)
    }

    /**
     * ワンタイムパスワード入力欄がクリックされた場合
     *
     * @param view ワンタイムパスワード入力欄
     */
    private fun onClickAppCode(view: View) {
        // 入力欄を選択状態にする
        mAppCodeView.requestFocus()

        // キーボードを表示にされる
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the keyboard: it is shown if hidden, and hidden if it was shown implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * キーボードのイベントが発生した場合
     *
     * @param view キーボード
     * @param keyCode キーコード
     * @param event イベント
     * @return true：イベントを消費
     */
    private fun onKeyOnetimePassword(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // 改行が入力された場合
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // キーボードを非表示にして、入力内容を確定にする
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
            // Only Enter on key-down is consumed. Enter key-up and all other keys return false, so
            // the EditText still handles them.
            return true
        }

        return false
    }

    /**
     * 次へボタンが押された場合
     *
     * @param view 次へボタン
     */
    private fun onClickNextButton(view: View) {
        // キーボードを非表示にして、入力内容を確定にする
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        // 送信中を表示して、画面を無効にする
        displaySendingView()

        // タイマー開始
        startConnectTimer()

        // The timer was started just above, before the task is launched below. This makes
        // mIsCountDown true before any callback can arrive; a result seen while it is false would
        // be dropped.
        mOneTimePass = mAppCodeView.text.toString()
        // サブ親機検索でなければワンタイムパスワードを保存
        if (!mIsSub) {
            // During a sub parent-device search, the stored one-time password is left unchanged.
            RNSharedPreference.setCloudOneTimePassword(this, mOneTimePass)
        }

        startModuleConnection()
    }

    /**
     * モジュール接続処理開始
     */
    private fun startModuleConnection() {
        // The screen is kept on while the tasks run. The flag is cleared on cloud API success and
        // in connectFailed.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val connectionTask = RNModuleConnectionTask(this, mOneTimePass, object : RNModuleConnectionTask.RNModuleConnectionCallback {
            override fun onPostExecute(result: Boolean?) {
                // The result is used only while the wait is still open. After a timeout or a
                // pause, the result is ignored.
                if(mIsCountDown) finishModuleConnectionResult(result!!)
            }
        })
        mConnectionTask = connectionTask
        connectionTask.execute()
    }

    /**
     * モジュール接続処理結果
     *
     * @param result true: 成功
     */
    private fun finishModuleConnectionResult(result: Boolean) {
        // Module success alone is not enough. If cloud is disabled, the attempt ends in
        // connectFailed just like a module failure.
        if (result == true) {
            if (RNSharedPreference.isCloudEnable(this)) {
                // クラウド接続API実行
                startCloudAPI()
            } else {
                connectFailed()
            }
        } else {
            connectFailed()
        }
    }

    /**
     * クラウド接続API処理開始
     */
    private fun startCloudAPI() {
        val connectionAPITask = RNCloudConnectionAPITask(this, mOneTimePass, object : RNCloudConnectionAPITask.RNCloudConnectAPICallback {
            override fun onPostExecute(result: Boolean?) {
                if(mIsCountDown) finishCloudAPI(result!!)
            }
        })
        mCloudAPITask = connectionAPITask
        connectionAPITask.execute()
    }

    private fun finishCloudAPI(result: Boolean) {
        // 処理成功後
        if (result == true) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // タイマー停止
            stopConnectTimer()
            // Set before leaving this screen so that the following onPause skips the restore and
            // keeps initialize set to true.
            mIsComplete = true
            // 初期設定完了にする
            RNSharedPreference.setIsInitialize(this, true)
            RNSharedPreference.setWatchingBackURL(applicationContext, "initsetting-item-search")
            // 見守りトップ画面へ遷移
            pushActivity(RNWatchingTopActivity::class.java, true)
        } else {
            connectFailed()
        }
    }
    /**
     * ダイアログ確定時の処理
     *
     * @param dialog ダイアログ
     * @param tag ダイアログ識別タグ
     */
    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        // The tag is not checked, so the positive button of any dialog shown here closes this
        // screen.
        dialog.dismiss()
        popActivity()
    }

    /**
     * ダイアログ否定ボタン押下時の処理
     *
     * @param dialog ダイアログ
     * @param tag ダイアログ識別タグ
     */
    override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
        // Only dismisses the dialog. The sending view was already removed in connectFailed, so the
        // user can edit the code and press next again.
        dialog.dismiss()
    }

    /**
     * ダイアログキャンセル時の処理
     *
     * @param dialog ダイアログ
     * @param tag ダイアログ識別タグ
     */
    override fun onCancel(dialog: DialogFragment, tag: String) {
        dialog.dismiss()
    }

    /**
     * 接続タイマーを開始する
     *
     * @return trueであればタイマー開始
     */
    private fun startConnectTimer(): Boolean {
        // 現在有効なものがあれば停止する
        stopConnectTimer()

        // タイマーを開始する
        mConnectionTimer = RNTimer()
        // The timeout comes from the integer resource connection_wait_time. RNTimer.start receives
        // it as millis.
        val millis = resources.getInteger(R.integer.connection_wait_time)
        // Any existing timer was stopped first, so only one timeout is ever pending from this
        // activity.
        this.mIsCountDown = mConnectionTimer!!.start(object : TimerTask() {
            override fun run() {
                this@RNInitializeCodeAuthActivity.connectTimeOut()
            }
        }, millis)

        return mIsCountDown
    }

    /**
     * 接続タイマーを停止する
     */
    private fun stopConnectTimer() {
        // タイマーを停止する
        if (mConnectionTimer != null) {
            mConnectionTimer!!.stop()
            mConnectionTimer = null
        }
        // Cleared even when no timer existed. This turns late task callbacks and an already-posted
        // timeout into no-ops.
        mIsCountDown = false
    }

    /**
     * 接続タイムアウト時の処理
     */
    private fun connectTimeOut() {
        // TimerTask runs off the main thread. connectFailed touches the window and views, so it is
        // posted to the main looper, and skipped there if a result has ended the wait meanwhile.
        Handler(Looper.getMainLooper()).post { if (mIsCountDown) connectFailed() }
    }

    /**
     * 接続失敗時の処理
     */
    private fun connectFailed() {
        // Stopping the timer here closes the gate, so a task that is still running cannot report
        // later. Removing the sending view before the alert makes the screen usable again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        stopConnectTimer()
        removeSendingView()
        rnApplication.reset()
        RNAlertDialog.showConnectFailedAlert(this)
    }

    companion object {
        private const val TAG = "RNInitializeCodeAuthActivity"
    }
}
