/*
 * Shows the owner registration screen; its register button pushes RNOwnerRegisterBrowserActivity.
 * onCreate sets the layout before it looks up the button, then sets the title and back navigation.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity

/**
 * Owner Register Activity.
 */
class RNOwnerRegisterActivity : RNBaseActivity() {
    private val mRegisterButtonListener = View.OnClickListener {
        pushActivity(RNOwnerRegisterBrowserActivity::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owner_register)

        val button = findViewById<Button>(R.id.button_register)
        button.setOnClickListener(mRegisterButtonListener)

        setNavigationTitle(R.string.title_owner_register)
        setNavigationBack()
    }
}
