/*
 * Shows the screen reached after a WLAN setting succeeds and leaves it after a timed wait; the
 * layout and the way out both depend on the type extra passed in the intent. onCreate reads the
 * type, picks the layout and title, and loads the wait time from an integer resource. The next
 * button, or a back swipe in the Wi-Fi setting type, shows the sending view and posts spinerTimer
 * on mSpinerHandler. After mWaitTime milliseconds spinerTimer hides that view and then pops five
 * screens for the Wi-Fi setting type or pushes the complete screen for any other type. onPause
 * removes any pending spinerTimer, so it cannot run after the screen leaves the foreground.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * WLAN Setting Success Activity.
 */
class RNInitializeWLANSettingSuccessActivity : RNBaseInitializeActivity() {
    /**
     * Delay in milliseconds before spinerTimer runs; onCreate sets it from
     * R.integer.WLAN_setting_success_time, and setWaitTime can replace it after that.
     */
    private var mWaitTime: Int = 0
    /**
     * Flow type from the intent extra; it picks the layout in onCreate, the way out in spinerTimer
     * and the action in onSwipeBack.
     */
    private var mType: Int = 0
    /**
     * Created in onCreate only for the initial setting type and in onSwipeBack for the Wi-Fi type;
     * it stays null for the firmware update type, which is why onPause checks it first.
     */
    private var mSpinerHandler: Handler? = null
    /**
     * Runs once per post and never posts itself again; the removeCallbacks at the end drops any
     * other queued copy, such as one from a second tap on next.
     */
    private val spinerTimer = object : Runnable {
        override fun run() {
            removeSendingView()

            // Only the Wi-Fi setting type pops back; any other type moves forward to the complete
            // screen.
            if (mType == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING) {
                popActivity(5)
            }
            else {
                pushActivity(RNInitializeWLANCompleteActivity::class.java, false)
            }
            mSpinerHandler!!.removeCallbacks(this)
        }
    }

    /**
     * The navigation bar back button takes the same path as a swipe back.
     */
    private val mYesButtonListener = View.OnClickListener { onSwipeBack() }
    private val mNextButtonListener = View.OnClickListener {
        displaySendingView()
        // The !! holds because onCreate creates the handler in the same branch that attaches this
        // listener to button_next2.
        mSpinerHandler!!.postDelayed(spinerTimer, mWaitTime.toLong())
    }
    private val toTopButtonListener = View.OnClickListener {
        //アプリトップ画面へ遷移
        popActivity(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to the initial setting type.
        mType = intent.getIntExtra(RNInitializeWLANSettingActivity.KEY_TYPE_VALUE,
                RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING)

        if (mType == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            setContentView(R.layout.activity_init_wlan_setting_success_guide)
            setNavigationTitle(R.string.title_init_setting)
            findViewById<Button>(R.id.button_next2).setOnClickListener(mNextButtonListener)
            findViewById<Button>(R.id.button_to_top).setOnClickListener(toTopButtonListener)
            mSpinerHandler = Handler()
        } else if (mType == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING || mType == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            setContentView(R.layout.activity_init_wlan_setting_success)
            setNavigationTitle(R.string.title_wifi_setting)

            val textLine = findViewById<TextView>(R.id.text_line)
            textLine.text = getString(R.string.init_wlan_success_text_setting)
            textLine.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD)

            findViewById<RelativeLayout>(R.id.pagecontrol).visibility = View.GONE
            setNavigationBack(mYesButtonListener)
        }

        // Read after the layout branch for every type, so the first post always uses the resource
        // value unless setWaitTime runs first.
        mWaitTime = this.resources.getInteger(R.integer.WLAN_setting_success_time)

        setPage(4)
    }

    /**
     * Only posts made after this call use the new delay; a post already queued keeps its old
     * delay.
     */
    fun setWaitTime(time: Int) {
        mWaitTime = time
    }

    override fun onPause() {
        super.onPause()
        if (mSpinerHandler != null) {
            mSpinerHandler!!.removeCallbacks(spinerTimer)
        }
    }

    /**
     * The initial setting type moves forward at once with no wait, and the firmware update type
     * pops one screen.
     */
    override fun onSwipeBack() {
        if (mType == RNInitializeWLANSettingActivity.TYPE_INITIALIZE_SETTING) {
            pushActivity(RNInitializeWLANCompleteActivity::class.java, false)
        } else if (mType == RNInitializeWLANSettingActivity.TYPE_WIFI_SETTING) {
            // Made on the first back and kept, so onPause cancels every pending post.
            // spinerTimer then calls popActivity(5).
            if (mSpinerHandler == null) mSpinerHandler = Handler()
            displaySendingView()
            mSpinerHandler!!.postDelayed(spinerTimer, mWaitTime.toLong())
        } else if (mType == RNInitializeWLANSettingActivity.TYPE_FARMWARE_UPDATE) {
            popActivity()
        }
    }
}
