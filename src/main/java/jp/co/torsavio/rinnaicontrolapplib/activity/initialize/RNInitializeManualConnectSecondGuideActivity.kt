/*
 * Second manual-connection step like RNInitializeManualConnectSecondActivity, except that both
 * routes to WLAN setting also pass TYPE_250 paired with KEY_REMOTE_CONTROLLER_TYPE. The next
 * button always moves on. After a return to the foreground, onResume first requires location
 * permission, then checkSSID moves on only when the connected SSID has the expected prefix.
 * fDenied, set by onRequestPermissionsResult, stops further permission prompts for the life of
 * this instance.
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

class RNInitializeManualConnectSecondGuideActivity : RNBaseInitializeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_manual_connect_second_guide)

        // With no extra the screen behaves as initial setting, with title_init_setting and page 2.
        type = intent.getIntExtra(
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
        )

        if (type == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting);
            setPage(2);
        } else if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || type == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting);
            val pagecontrol = findViewById<View>(R.id.pagecontrol) as LinearLayout
            pagecontrol.setVisibility(View.GONE)
        }

        val nextButton = this.findViewById<View>(R.id.button_next) as Button
        nextButton.setOnClickListener(nextButtonListener)

        setNavigationBack()
    }

    private val REQUEST_PERMISSION = 1000
    /**
     * Only ever changes from false to true. Once it is true, onResume returns without prompting or
     * checking the SSID.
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
            // The SSID read in checkSSID needs location permission on Android, so the check is
            // skipped until the permission is held.
            if (!fDenied) {
                requestPermission()
            }
            // Because this returns after the request, a grant does not trigger checkSSID by
            // itself. A later qualifying onResume does.
            return
        }
        checkSSID()
    }


    fun checkSSID() {
        val ssid : String = RNWifiManagerUtils.getSSID(applicationContext)
        // Matches "torsavio" at the start, ignoring case, so "TORSAVIO-AB" passes and "x-torsavio" does
        // not.
        if (ssid.startsWith(ssidCheckStr, ignoreCase = true)) {
            // Carries both the flow type and TYPE_250, the same as nextButtonListener, so moving
            // on automatically and tapping next open the same configuration.
            pushActivity(RNInitializeWLANSettingActivity::class.java, false, type,
                RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
                RNInitializeWLANSettingActivity.TYPE_250,
                RNInitializeWLANSettingActivity.KEY_REMOTE_CONTROLLER_TYPE)
        }
    }

    fun requestPermission() {
        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        // Reached for any result that is not a grant for REQUEST_PERMISSION, including an empty
        // array from a cancelled dialog.
        fDenied = true
    }

    private var type = RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
    private val ssidCheckStr = "torsavio"

    private val nextButtonListener = View.OnClickListener {
        pushActivity(RNInitializeWLANSettingActivity::class.java, false, type,
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_250,
            RNInitializeWLANSettingActivity.KEY_REMOTE_CONTROLLER_TYPE)
    }
}
