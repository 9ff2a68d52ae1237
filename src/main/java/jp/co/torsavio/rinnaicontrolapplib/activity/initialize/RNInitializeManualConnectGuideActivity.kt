/*
 * Guides the Wi-Fi connection and forwards to RNInitializeManualConnectSecondGuideActivity,
 * passing on the type it was opened with. The type read in onCreate picks the title and paging.
 * Initial setup shows the setup title and page 2, while Wi-Fi setting and firmware update show the
 * Wi-Fi title and hide the page control. The next listener reads the same field, so the forwarded
 * type always matches the one the screen was set up for.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * Wi-Fiへと接続案内画面
 *
 * RNInitializeManualConnectSecondGuideActivityを表示
 *
 */

class RNInitializeManualConnectGuideActivity : RNBaseInitializeActivity() {

    /**
     * Starts as initial setup and is overwritten in onCreate before any tap can reach the next
     * listener.
     */
    private var type = RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING

    /**
     * 「次ページへ」のリスナ
     */
    private val nextButtonListener = View.OnClickListener {
        pushActivity(
            RNInitializeManualConnectSecondGuideActivity::class.java,
            false,
            type,
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // xmlに画面を展開
        setContentView(R.layout.activity_init_manual_connect_guide)

        // 遷移元の種別を取得
        type = intent.getIntExtra(
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
        )
        if (type == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting)
            setPage(2)
        } else if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || type == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting)
            val pageControl = findViewById<LinearLayout>(R.id.pagecontrol)
            pageControl.visibility = LinearLayout.GONE
        }

        // ボタンにリスナを追加
        findViewById<Button>(R.id.button_next).setOnClickListener(nextButtonListener)

        // ナビゲーション表示
        setNavigationBack()
    }
}
