/*
 * Offers a choice between two remote controller kinds before Wi-Fi setting. It reuses the initial
 * setup selection layout with the page control hidden and a settings heading. The normal button
 * stays in the settings flow by opening RNAppWiFiSettingActivity. The new button goes straight to
 * the manual connect guide of the initialize flow and passes the Wi-Fi setting type under
 * KEY_TYPE_VALUE.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeManualConnectGuideActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity

/**
 * WiFi Setting Remote Controller Selection Activity.
 */
class RNAppWifiSettingRemoteControllerSelectionActivity : RNBaseActivity() {

    /**
     * No type extra is passed here, because RNAppWiFiSettingActivity adds the Wi-Fi setting type
     * itself when it moves on.
     */
    private val normalButtonListener = View.OnClickListener { pushActivity(RNAppWiFiSettingActivity::class.java, false) }
    private val newButtonListener = View.OnClickListener { pushActivity(RNInitializeManualConnectGuideActivity::class.java, false, RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING, RNInitializeWLANSettingActivity.KEY_TYPE_VALUE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_remote_controller_selection)
        setNavigationTitle(R.string.title_wifi_setting)

        val textContainer = findViewById<LinearLayout>(R.id.pagecontrol)
        textContainer.visibility = View.GONE

        val message = findViewById<TextView>(R.id.textView1)
        // Replaces the layout's own heading with the settings version.
        message.text = getString(R.string.init_remote_controller_selection_title2)

        val normalButton = findViewById<Button>(R.id.button_normal)
        normalButton.setOnClickListener(normalButtonListener)
        val newButton = findViewById<Button>(R.id.button_new)
        newButton.setOnClickListener(newButtonListener)
        setNavigationBack()
    }
}
