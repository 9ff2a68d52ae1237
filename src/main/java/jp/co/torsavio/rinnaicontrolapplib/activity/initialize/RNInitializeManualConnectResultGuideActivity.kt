/*
 * Shows the last manual-connection guide and picks the next screen from the type extra. For
 * initial setting the next button, and for Wi‑Fi setting the yes button via onSwipeBack, show a
 * sending view and post spinnerTimer to run after waitTime milliseconds, and spinnerTimer then
 * navigates. For firmware update the screen pops at once. onPause cancels a pending spinnerTimer,
 * which stops the delayed navigation.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.torsavio.rinnaicontrolapplib.R

class RNInitializeManualConnectResultGuideActivity :
    RNBaseInitializeActivity() {
    private var type = 0
    private var waitTime = 0
    /**
     * Stays null for the firmware-update type. It is created in onCreate for initial setting and
     * in onSwipeBack for Wi‑Fi setting.
     */
    private var spinnerHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_manual_connect_result_guide)
        type = intent.getIntExtra(
            RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
            RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING
        )

        // A missing extra falls back to TYPE_INITIALIZE_SETTING, so this branch also runs when no
        // type is sent.
        if (type == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting)
            val nextButton = this.findViewById<View>(R.id.button_next2) as Button
            nextButton.setOnClickListener(nextButtonListener)
            val toTopButton = this.findViewById<View>(R.id.button_to_top) as Button
            toTopButton.setOnClickListener(toTopButtonListener)
            spinnerHandler = Handler()
        } else if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || type == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting)
            // テキストだけ変える
            val textView = findViewById<TextView>(R.id.textView1)
            textView.text = getString(R.string.init_manual_connect_result_guide_text3)
            val yesButton = findViewById<View>(R.id.button_next2) as Button
            // Here button_next2 goes through onSwipeBack, so the button and the swipe gesture get
            // the same per-type handling.
            yesButton.setOnClickListener(yesButtonListener)
            val noButton = findViewById<View>(R.id.button_to_top) as Button
            noButton.setOnClickListener(toTopButtonListener)
            val pagecontrol = findViewById<View>(R.id.pagecontrol) as LinearLayout
            pagecontrol.visibility = View.GONE
        }
        waitTime = resources.getInteger(R.integer.WLAN_setting_success_time)
        setPage(4)
    }

    override fun onPause() {
        super.onPause()
        if (spinnerHandler != null) spinnerHandler!!.removeCallbacks(spinnerTimer)
    }

    private val nextButtonListener = View.OnClickListener {
        displaySendingView()
        // This listener is attached only in the initial-setting branch, where spinnerHandler was
        // just created and is never set back to null, so the !! holds.
        spinnerHandler!!.postDelayed(spinnerTimer, waitTime.toLong())
    }

    private val spinnerTimer: Runnable = object : Runnable {
        override fun run() {
            removeSendingView()
            // Only the Wi‑Fi type pops back. The initial-setting path reaches here from
            // nextButtonListener and moves on to the completion guide.
            if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING) {
                popActivity(5)
            } else {
                pushActivity(
                    RNInitializeCompleteGuideActivity::class.java,
                    false
                )
            }
            // Clears any other queued posts of this runnable, so two quick taps that each posted
            // it still navigate only once.
            spinnerHandler!!.removeCallbacks(this)
        }
    }
    private val toTopButtonListener = View.OnClickListener {
        popActivity(2)
    }
    private val yesButtonListener = View.OnClickListener {
        onSwipeBack()
    }

    override fun onSwipeBack() {
        if (type == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            pushActivity(RNInitializeCompleteGuideActivity::class.java, false)
        } else if (type == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING) {
            spinnerHandler = Handler()
            displaySendingView()
            spinnerHandler!!.postDelayed(spinnerTimer, waitTime.toLong())
        } else if (type == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            popActivity()
        }
    }
}
