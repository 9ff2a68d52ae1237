/*
 * Second manual-connection step that moves on to WLAN setting when its next button is tapped, or
 * after a return to the foreground when the current SSID passes the prefix check. The type extra
 * is read once in onCreate and passed on unchanged to the next screen. onResume checks the SSID
 * only when location permission is held, and fDenied keeps a denied request from being repeated
 * while this activity lives. onRequestPermissionsResult only records the outcome and does not run
 * checkSSID itself.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat

import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.utils.RNWifiManagerUtils

/**
 * Second manual connection step. On return to the foreground, if the phone is already on a network
 * whose SSID starts with "torsavio", it skips ahead to WLAN setting.
 */
class RNInitializeManualConnectSecondActivity : RNBaseInitializeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_manual_connect_second_guide)

        // Defaults to TYPE_INITIALIZE_SETTING when absent. Values outside the two branches below
        // get neither a title nor a hidden page control.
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

    private val REQUEST_PERMISSION = 1000
    /**
     * Set once a permission request is not granted and never cleared, which stops onResume from
     * asking again.
     */
    private var fDenied = false

    override fun onResume() {
        super.onResume()

        // フォアグランドから復帰した場合以外はここで処理しない
        if (!rnApplication.isReturnedToForeground) return
        // LocationPermissionが無ければ要求する
        if ((ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ) {
            // Android withholds the connected SSID from apps without location permission, so the
            // prompt comes first. fDenied limits this to a single denial per instance.
            if (!fDenied) {
                requestPermission()
            }
            // Returns even after requesting, so the SSID is checked on a later qualifying resume
            // rather than now.
            return
        }
        checkSSID()
    }


    fun checkSSID() {
        val ssid: String = RNWifiManagerUtils.getSSID(applicationContext)
        // Case-insensitive prefix match: "Torsavio-01" and "TORSAVIO" match, "my-torsavio" does not.
        if (ssid.startsWith(ssidCheckStr, true)) {
            // Passes the same type on so the WLAN setting screen keeps this flow's variant.
            pushActivity(
                RNInitializeWLANSettingActivity::class.java,
                false,
                type,
                RNInitializeWLANSettingActivity.KEY_TYPE_VALUE
            )
        }
    }

    fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, as on a cancelled request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        fDenied = true
    }

    private var type = RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
    private val ssidCheckStr = "torsavio"

    private val nextButtonListener = View.OnClickListener {
        pushActivity(
            RNInitializeWLANSettingActivity::class.java,
            false,
            type,
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE
        )
    }
}
