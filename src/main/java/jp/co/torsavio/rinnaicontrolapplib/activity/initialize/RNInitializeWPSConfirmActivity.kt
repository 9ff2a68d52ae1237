/*
 * Asks a yes/no question in the initial setup flow and branches on the answer: yes pushes the
 * automatic remote controller selection screen and no pushes the manual one. onCreate sets the
 * layout before it looks up the two buttons and attaches the listeners held in fields, then sets
 * the page indicator and back navigation.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * WPS Confirm Activity.
 */

class RNInitializeWPSConfirmActivity : RNBaseInitializeActivity() {

    private val mYesButtonListener = View.OnClickListener { pushActivity(RNInitializeAutoRemoteControllerSelectionActivity::class.java, false) }

    private val mNoButtonListener = View.OnClickListener { pushActivity(RNInitializeManualRemoteControllerSelectionActivity::class.java, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_wps_confirm)

        val yesButton = findViewById<Button>(R.id.button_yes)
        yesButton.setOnClickListener(mYesButtonListener)

        val noButton = findViewById<Button>(R.id.button_no)
        noButton.setOnClickListener(mNoButtonListener)

        //ページコントロール
        setPage(1)

        setNavigationBack()
    }
}
