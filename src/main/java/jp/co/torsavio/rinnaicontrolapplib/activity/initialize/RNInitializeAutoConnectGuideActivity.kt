/*
 * Auto-connect step for the new remote controller. The next button opens the complete-guide
 * screen, and the to-top button scrolls the guide back to its start. Progress stays at index 2.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * リモコンのAutoConnectボタン押下(新リモコン)
 */
class RNInitializeAutoConnectGuideActivity : RNBaseInitializeActivity() {

    private val nextButtonListener = View.OnClickListener {
        pushActivity(RNInitializeCompleteGuideActivity::class.java, false)
    }

    private val toTopButtonListener = View.OnClickListener {
        // The scroll view is looked up on each tap. It is not kept in a field.
        val scrollView = findViewById<ScrollView>(R.id.scrollView_auto_connect)
        scrollView.fullScroll(ScrollView.FOCUS_UP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_auto_connect_guide)

        val nextButton = findViewById<Button>(R.id.button_next)
        nextButton.setOnClickListener(nextButtonListener)

        val toTopButton = findViewById<Button>(R.id.button_to_top)
        toTopButton.setOnClickListener(toTopButtonListener)

        // Uses the same index as the plain auto-connect screen, so both paths show the same
        // progress.
        setPage(2)

        setNavigationBack()
    }
}
