/*
 * Shows the wireless LAN setting failure screen. It reads the KEY_TYPE_VALUE extra that
 * RNInitializeWLANSettingActivity forwards, so the title matches the flow, and it hides the page
 * control outside initial setup.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * wlan_setting結果失敗画面アクティビティ.
 */
class RNInitializeWLANSettingFailedActivity : RNBaseInitializeActivity() {
    private var mType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_wlan_setting_failed)

        mType = intent.getIntExtra(RNInitializeWLANSettingActivity.KEY_TYPE_VALUE, RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING)

        // タイトル表示とページコントロール
        if (mType == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting)
        } else if (mType == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || mType == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting)
            val pageControl = findViewById<View>(R.id.pagecontrol) as RelativeLayout
            pageControl.visibility = View.GONE
        }

        // Page 4 follows the setting screen's page 3; it is set for every type, even when the
        // control is hidden.
        setPage(4)
        setNavigationBack()


    }
}
