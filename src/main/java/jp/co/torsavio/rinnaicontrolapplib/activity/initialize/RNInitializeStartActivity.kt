/*
 * Runs the first step of the initial setup flow. It offers three buttons: Yes goes on to remote
 * controller selection, but only while Wi-Fi is connected. No goes to the WPS confirmation screen.
 * How-to opens a help page in a browser. onCreate links these buttons to their listeners and warns
 * at once if Wi-Fi is down.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager

class RNInitializeStartActivity : RNBaseInitializeActivity() {

    /**
     * Wi-Fi is checked again at tap time because the onCreate check only warns; without Wi-Fi the
     * alert is shown and the screen stays put.
     */
    private val mYesButtonListener = View.OnClickListener {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!RNAppManager.isWiFiConnect(connectivityManager)) {
            RNAlertDialog.showWLANErrorAlert(this)
            return@OnClickListener
        }

        pushActivity(RNInitializeCompleteRemoteControllerSelectionActivity::class.java, false)
    }

    private val mNoButtonListener = View.OnClickListener {
        pushActivity(RNInitializeWPSConfirmActivity::class.java, false)
    }

    private val mHowToButtonListener = View.OnClickListener {
        val uri = Uri.parse(getString(R.string.initialize_description_url))
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Pins the intent to Chrome; if Chrome is absent, startActivity throws
            // ActivityNotFoundException and the catch block retries with an unpinned intent so the
            // system picks any handler.
            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main")
            // NEW_TASK is needed because the launch goes through applicationContext rather than
            // this activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_start)

        findViewById<Button>(R.id.button_yes).setOnClickListener(mYesButtonListener)
        findViewById<Button>(R.id.button_no).setOnClickListener(mNoButtonListener)
        findViewById<Button>(R.id.button_howTo).setOnClickListener(mHowToButtonListener)

        setPage(0)

        // A missing Wi-Fi connection here only raises the alert; the buttons stay active.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!RNAppManager.isWiFiConnect(connectivityManager)) {
            RNAlertDialog.showWLANErrorAlert(this)
        }
    }

    companion object {
        private val TAG = RNInitializeStartActivity::class.java.simpleName
    }
}
