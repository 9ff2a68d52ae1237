/*
 * Runs a device search when the user taps next, then routes on the result. A successful search
 * with the cloud flag set stores cloud enablement and moves on to code authentication; other
 * outcomes raise one of two tagged alerts. The click listener shows a sending view and starts an
 * RNUDPReceiveTask wired to udpReceiveCallback, whose onPostExecute removes that view before
 * branching. onPause cancels any running task and drops the reference. The dialog handlers only
 * dismiss: the positive button for any tag, negative and cancel only for the WLAN setting tag.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.app.DialogFragment
import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.task.RNUDPReceiveTask

/**
 * ECOキュート本体初期化完了案内画面
 *
 * 設定画面で言う初期化Cの内容を行う対話モード初期化シーケンス画面
 *
 */

class RNInitializeCompleteGuideActivity : RNBaseInitializeActivity() {

    private val TAG = "RNInitializeCompleteGuideActivity"

    private val TAG_SEARCH_FAILED = "TAG_SEARCH_FAILED"
    private val TAG_MAIN_STATUS_INVALID = "TAG_MAIN_STATUS_INVALID"

    /**
     * Holds the running search task so onPause can cancel it; it is null before the first tap and
     * after a cancellation.
     */
    private var udpReceiveTask: RNUDPReceiveTask? = null

    /**
     * 「**」進む のリスナ
     */
    private val searchButtonListener = View.OnClickListener {
        displaySendingView()
        // A fresh task is built on each tap because the reference may have been cleared by
        // onPause.
        udpReceiveTask = RNUDPReceiveTask(applicationContext, udpReceiveCallback)
        udpReceiveTask!!.execute()
    }

    internal var udpReceiveCallback: RNUDPReceiveTask.UDPReceiveCallback = object : RNUDPReceiveTask.UDPReceiveCallback {
        override fun onPostExecute(success: Boolean?, updateCloud: Boolean?) {
            removeSendingView()
            // The sending view is removed before this check, so it goes away even when either flag
            // is null and nothing else happens.
            if (success == null || updateCloud == null) {
                return
            }
            if (success) {
                // success true with updateCloud false counts as invalid main power status data,
                // not as a failed search, and shows a different alert.
                if (updateCloud) {
                    // 「クラウド設定」
                    RNSharedPreference.setCloudEnable(applicationContext, updateCloud)
                    pushActivity(RNInitializeCodeAuthActivity::class.java, false)
                } else {
                    // 「本体電源状態データが不正です」
                    RNAlertDialog.showStandardDialog(
                        this@RNInitializeCompleteGuideActivity,
                        TAG_MAIN_STATUS_INVALID,
                        getString(R.string.alert_main_status_invalid_title),
                        getString(R.string.alert_main_status_invalid_message)
                    )
                }
            } else {
                // 「機器の検索に失敗」
                RNAlertDialog.showStandardDialog(
                    this@RNInitializeCompleteGuideActivity,
                    TAG_SEARCH_FAILED,
                    getString(R.string.alert_search_device_failed_title),
                    getString(R.string.alert_search_device_failed_message)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_complete_guide)

        // 次ページへボタン
        findViewById<Button>(R.id.button_next).setOnClickListener(searchButtonListener)

        // ページング管理
        setPage(5)

        // ナビゲーション表示
        setNavigationBack()
    }

    override fun onPause() {
        super.onPause()

        if (udpReceiveTask != null) {
            udpReceiveTask!!.cancel(true)
            udpReceiveTask = null
        }
    }

    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        dialog.dismiss()
    }

    /**
     * @see RNAlertDialog.TAG_WLAN_SETTING_ALERT
     */
    override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
        super.onClickNegativeButton(dialog, tag)

        // WLAN接続設定
        if (tag == RNAlertDialog.TAG_WLAN_SETTING_ALERT) {
            dialog.dismiss()
        }
    }

    /**
     * @see RNAlertDialog.TAG_WLAN_SETTING_ALERT
     */
    override fun onCancel(dialog: DialogFragment, tag: String) {
        super.onCancel(dialog, tag)

        // WLAN接続設定
        if (tag == RNAlertDialog.TAG_WLAN_SETTING_ALERT) {
            dialog.dismiss()
        }
    }

}
