/*
 * Lets the user pick between two manual-connection paths, reusing the remote-controller selection
 * layout with only its title replaced.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import jp.co.torsavio.rinnaicontrolapplib.R

class RNInitializeManualRemoteControllerSelectionActivity :
    RNBaseInitializeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_remote_controller_selection)

        // テキストだけ変える
        val titleTextView = this.findViewById<View>(R.id.textView1) as TextView
        titleTextView.text = getString(R.string.init_remote_controller_selection_title2)

        val normalButton = this.findViewById<View>(R.id.button_normal) as Button
        normalButton.setOnClickListener(normalButtonListener)
        val newButton = this.findViewById<View>(R.id.button_new) as Button
        newButton.setOnClickListener(newButtonListener)

        // Page 2 is set unconditionally. Unlike the connect screens, this one reads no type extra.
        setPage(2)
        setNavigationBack()
    }


    /**
     * Neither listener passes a type extra, so the pushed screens receive no KEY_TYPE_VALUE from
     * here.
     */
    private val normalButtonListener = View.OnClickListener {
        pushActivity(RNInitializeManualConnectActivity::class.java, false)
    }

    private val newButtonListener = View.OnClickListener {
        pushActivity(RNInitializeManualConnectGuideActivity::class.java, false)
    }
}
