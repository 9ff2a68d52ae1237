/*
 * Third manual-connection guide whose only action is the next button, which opens WLAN setting
 * with the flow type and TYPE_250. Unlike the second-step screens, it never reads the SSID or asks
 * for permission.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import jp.co.torsavio.rinnaicontrolapplib.R

class RNInitializeManualConnectThirdGuideActivity :
    RNBaseInitializeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_manual_connect_third_guide)

        // A missing extra means initial setting, which gives page 2 and title_init_setting. The
        // firmware-update type shares the Wi‑Fi title and hides the page control.
        type = intent.getIntExtra(
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
        )

        if (type == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting)
            setPage(2)
        } else if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || type == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting)
            val pagecontrol = findViewById<View>(R.id.pagecontrol) as LinearLayout
            pagecontrol.visibility = View.GONE
        }

        val nextButton = this.findViewById<View>(R.id.button_next) as Button
        nextButton.setOnClickListener(nextButtonListener)

        setNavigationBack()
    }

    private var type = RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING

    private val nextButtonListener = View.OnClickListener {
        // type is passed on as read in onCreate, so the WLAN setting screen sees the same flow
        // variant.
        pushActivity(
            RNInitializeWLANSettingActivity::class.java,
            false,
            type,
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_250,
            RNInitializeWLANSettingActivity.KEY_REMOTE_CONTROLLER_TYPE
        )
    }
}
