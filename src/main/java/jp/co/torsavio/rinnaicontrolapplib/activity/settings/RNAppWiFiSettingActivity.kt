/*
 * Starts the Wi-Fi setting path from the app settings by reusing the initial manual connect
 * layout. It hides the page control, relabels the yes button as next, and on a tap pushes the
 * second manual connect screen with the Wi-Fi setting type.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeManualConnectSecondActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity

/**
 * App WiFiSetting Activity.
 */

class RNAppWiFiSettingActivity : RNBaseActivity() {

    private val mYesButtonListener = View.OnClickListener {
        // Passes TYPE_WIFI_SETTING under KEY_TYPE_VALUE, the key and value that
        // RNInitializeWLANSettingSuccessActivity reads to choose its Wi-Fi layout and its pop of
        // five screens.
        pushActivity(RNInitializeManualConnectSecondActivity::class.java, false, RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING, RNInitializeWLANSettingActivity.KEY_TYPE_VALUE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_manual_connect)
        setNavigationTitle(R.string.title_wifi_setting)
        // The cast must match the view type in this layout; here pagecontrol is a LinearLayout.
        val textContainer = findViewById<LinearLayout>(R.id.pagecontrol)
        textContainer.visibility = View.GONE
        val yesButton = findViewById<Button>(R.id.button_yes)
        yesButton.text = getString(R.string.next)
        yesButton.setOnClickListener(mYesButtonListener)
        setNavigationBack()
    }
}
