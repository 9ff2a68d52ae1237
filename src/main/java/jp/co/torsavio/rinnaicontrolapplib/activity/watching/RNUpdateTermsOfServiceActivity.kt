/*
 * Shows the terms of service that a user must confirm after they are updated. The HTML text from
 * RNAppManager is rendered into the layout's text view, and the yes button stores the confirmed
 * flag in shared preferences before leaving the screen.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.watching

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView

import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

class RNUpdateTermsOfServiceActivity : RNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_terms_of_service)

        val yesButton = findViewById<Button>(R.id.button_yes)
        yesButton.setOnClickListener(mYesButtonListener)

        // 規約HTML取得
        val html: String = RNAppManager.getTermsHtml(this)

        val textView = findViewById<TextView>(R.id.terms_text)
        textView.text = Html.fromHtml(html)

        // タイトル設定
        setNavigationTitle(R.string.title_terms_of_service)
    }

    private val mYesButtonListener = View.OnClickListener {
        // 利用条件確認済フラグON
        RNSharedPreference.setIsCheckUpdateTerms(applicationContext, true)
        // The flag is written before leaving, so whichever screen comes next can read it already
        // set.
        onBackPressed()
    }
}
