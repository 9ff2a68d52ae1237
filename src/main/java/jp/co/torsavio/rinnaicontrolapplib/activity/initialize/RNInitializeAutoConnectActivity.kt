/*
 * Auto-connect step of initial setup. It marks progress index 2, enables back navigation, and
 * opens the WLAN-complete screen when the yes button is tapped.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * リモコンのAutoConnectボタン押下
 */

class RNInitializeAutoConnectActivity : RNBaseInitializeActivity() {

    private val mYesButtonListener = View.OnClickListener {
        pushActivity(RNInitializeWLANCompleteActivity::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_auto_connect)

        val yesButton = findViewById<Button>(R.id.button_yes)
        yesButton.setOnClickListener(mYesButtonListener)

        // Called after setContentView so that the marker view exists in the layout.
        setPage(2)

        setNavigationBack()
    }
}
