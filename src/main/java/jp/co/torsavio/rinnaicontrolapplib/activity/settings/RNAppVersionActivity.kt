/*
 * Shows the app version name taken from the package manager and a version string from
 * RNSharedPreference.getFarmwareVersion, then sets the title and back navigation. The layout is
 * set first, because both text views are looked up from it.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * App Version Activity.
 */

class RNAppVersionActivity : RNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)

        var pInfo: PackageInfo? = null
        try {
            // Only versionName is read from the returned PackageInfo; the GET_META_DATA flag adds
            // nothing used here.
            pInfo = this.packageManager.getPackageInfo(this.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        //App ver.
        val app_ver = findViewById<TextView>(R.id.app_version_data)
        app_ver.text = pInfo!!.versionName

        //Remo ver.
        val farmwareVer = RNSharedPreference.getFarmwareVersion(this)
        val remo_ver = findViewById<TextView>(R.id.remo_version_data)
        // An empty stored value shows the R.string.farmware_version text instead of a blank field.
        if (farmwareVer == "") {
            remo_ver.setText(R.string.farmware_version)
        } else {
            remo_ver.text = farmwareVer
        }
        setNavigationTitle(R.string.titleVersionInfo)
        setNavigationBack()
    }
}
