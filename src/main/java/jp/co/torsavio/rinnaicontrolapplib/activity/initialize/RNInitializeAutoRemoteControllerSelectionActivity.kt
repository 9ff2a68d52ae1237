/*
 * Lets the user pick a remote controller type. Normal opens the auto-connect screen and new opens
 * the auto-connect guide screen. Both of those screens also call setPage(2), so the progress row
 * does not move when this choice is made.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * リモコン選択画面
 */
class RNInitializeAutoRemoteControllerSelectionActivity : RNBaseInitializeActivity() {

    /** 押下ボタン検知リスナー */
    private val normalButtonListener = View.OnClickListener {
        pushActivity(RNInitializeAutoConnectActivity::class.java, false)
    }
    private val newButtonListener = View.OnClickListener {
        pushActivity(RNInitializeAutoConnectGuideActivity::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_remote_controller_selection)

        val normalButton   = findViewById<Button>(R.id.button_normal)
        val newButton      = findViewById<Button>(R.id.button_new)

        normalButton.setOnClickListener(normalButtonListener)
        newButton.setOnClickListener(newButtonListener)

        // Must come after setContentView, because setPage finds the marker in the layout loaded on
        // the line above.
        setPage(2)

        setNavigationBack()
    }
}
