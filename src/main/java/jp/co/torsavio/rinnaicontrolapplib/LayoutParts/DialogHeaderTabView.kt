/*
 * Draws a two-tab header and tracks which tab is selected. Each assignment marks the matching view
 * and reports the tab to a single listener. A click on either tab assigns selectedTab.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.util.EventListener
import jp.co.torsavio.rinnaicontrolapplib.R

class DialogHeaderTabView : FrameLayout {
    constructor(context: Context) : super(context) { init()}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }

    interface OnTabChangedEventListener:EventListener {
        fun onTabChanged(tab: Int)
    }

    companion object {
        val HEADER_TAB_LEFT = 1
        val HEADER_TAB_RIGHT = 2
    }

    private var _listener: OnTabChangedEventListener? = null

    /**
     * Every assignment notifies the listener, even if the value is unchanged; a value other than 1
     * or 2 leaves both tabs unselected.
     */
    var selectedTab: Int = 0
        set(value) {
            field = value
            findViewById<View>(R.id.txt_tab_left) .isSelected = field == HEADER_TAB_LEFT
            findViewById<View>(R.id.txt_tab_right).isSelected = field == HEADER_TAB_RIGHT
            _listener?.onTabChanged(field)
        }

    fun init() {
        View.inflate(getContext(), R.layout.dialog_header_tab, this)

        // Must come after the inflate because the setter looks up the tab views. No listener can
        // be set yet, so this first selection is reported to nobody.
        selectedTab = HEADER_TAB_LEFT
        findViewById<View>(R.id.txt_tab_left) .setOnClickListener{ v ->
            selectedTab = HEADER_TAB_LEFT
        }
        findViewById<View>(R.id.txt_tab_right).setOnClickListener{ v ->
            selectedTab = HEADER_TAB_RIGHT
        }
    }

    fun setOnTabChangedEventListener(listener: OnTabChangedEventListener){
        _listener = listener
    }
}
