/*
 * Shows the terms of service as HTML and moves on to the start screen when Yes is tapped. Opening
 * this screen records the terms-check flag in shared preferences.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

class RNInitializeTermsOfServiceActivity : RNBaseInitializeActivity() {

    private val mYesButtonListener = View.OnClickListener {
        pushActivity(RNInitializeStartActivity::class.java, true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_terms_of_service)

        findViewById<Button>(R.id.button_yes).setOnClickListener(mYesButtonListener)

        val termsText = findViewById<TextView>(R.id.terms_text)
        // Html.fromHtml turns the terms markup into styled text for the TextView.
        termsText.text = Html.fromHtml(RNAppManager.getTermsHtml(this))

        setNavigationTitle(R.string.title_terms_of_service)

        setNavigationBack()

        // The flag is set as soon as the screen is created, so it stays set even if the user backs
        // out without tapping Yes.
        RNSharedPreference.setIsCheckUpdateTerms(applicationContext, true)
    }

}
