/*
 * Shows the terms of service by rendering the HTML from RNAppManager.getTermsHtml into the terms
 * TextView, then records in RNSharedPreference that the terms update has been checked.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

class RNTermsOfServiceActivity : RNBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)

        (findViewById(R.id.terms_text) as TextView).text = Html.fromHtml(RNAppManager.getTermsHtml(this))
        setNavigationTitle(R.string.title_terms_of_service)
        setNavigationBack()
        // The flag is set on every open in onCreate, with no user action needed, so just reaching
        // this screen counts as having checked the terms.
        RNSharedPreference.setIsCheckUpdateTerms(applicationContext, true)
    }
}
