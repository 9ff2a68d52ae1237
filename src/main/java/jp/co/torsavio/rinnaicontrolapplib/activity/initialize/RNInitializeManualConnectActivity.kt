/*
 * Prepares the Wi-Fi connection on page 2 of the setup; its yes button opens
 * RNInitializeManualConnectSecondActivity.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * Wi-Fiへの接続準備画面
 *
 * 設定画面で言う初期化B→機器の接続設定　から遷移した初期化画面
 *
 */

class RNInitializeManualConnectActivity : RNBaseInitializeActivity() {

    /**
     * 「はい」ボタンを押した時のリスナ
     */
    private val mYesButtonListener = View.OnClickListener {
        // The extra carries TYPE_INITIALIZE_SETTING under KEY_TYPE_VALUE, so a screen that reads
        // that key gets the initial setup type.
        pushActivity(
            RNInitializeManualConnectSecondActivity::class.java, false,
            RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING,
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // xmlに画面を展開
        setContentView(R.layout.activity_init_manual_connect)

        // ボタンにリスナを追加
        (findViewById<View>(R.id.button_yes) as Button).setOnClickListener(mYesButtonListener)

        // ページング管理
        setPage(2)

        // ナビゲーション表示
        setNavigationBack()
    }
}
