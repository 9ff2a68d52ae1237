/*
 * Extends the base dialog so that a DialogHeaderTabView takes the header's place instead of the
 * title text. The base class builds the frame first, and then the tab view replaces the title and
 * registers this fragment for tab-change events. The companion builds the argument Bundle for tab
 * labels and buttons.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * Tab付きCustomDialogFragment implements
 *
 */
abstract class CustomTabDialogFragment: CustomDialogFragment(), DialogHeaderTabView.OnTabChangedEventListener {

    /**
     * The tab constants simply mirror DialogHeaderTabView's values, so callers can compare against
     * selectedTab.
     */
    companion object {

        /** Fragment用Argmentキー：Dialogヘッダー部分のタブ左ラベル */
        public val ARGMENT_KEY_HEADER_TAB_LEFT_LABEL = "header_tab_left_label"
        /** Fragment用Argmentキー：Dialogヘッダー部分のタブ右ラベル */
        public val ARGMENT_KEY_HEADER_TAB_RIGHT_LABEL = "header_tab_right_label"


        public val TAB_LEFT = DialogHeaderTabView.HEADER_TAB_LEFT
        public val TAB_RIGHT = DialogHeaderTabView.HEADER_TAB_RIGHT

        /**
         * 2タブ仕様のCustomDialog用Argument群を作る
         * @param tab_left_label String : タイトルタブ左ラベル名
         * @param tab_right_label String : 同右ラベル名
         * @param posi_button String : ボタン左ラベル名
         * @param nega_button String : 同右ラベル名
         * @return Bundle : Argument Bandle
         */
        fun generateArgments(tab_left_label: String, tab_right_label: String,
                             posi_button: String, nega_button: String): Bundle {

            // No header title is put here, so the base class hides the header, and onCreateDialog
            // below then makes it visible again.
            var args: Bundle = Bundle()
            args.putString(ARGMENT_KEY_HEADER_TAB_LEFT_LABEL, tab_left_label)
            args.putString(ARGMENT_KEY_HEADER_TAB_RIGHT_LABEL, tab_right_label)
            args.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
            args.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)

            return args
        }
    }

    public final val GET_FAILED_VALUE = -1

    /** タブ選択位置を識別するView */
    protected var _header_tab: DialogHeaderTabView? = null

    /**
     * Returns GET_FAILED_VALUE (-1) until onCreateDialog has created the tab view.
     */
    protected val selectedTab : Int get() {

        return if(_header_tab != null) _header_tab!!.selectedTab else GET_FAILED_VALUE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The super call must come first, because cnt_dialog_header exists only after dialog_base
        // has been set.
        val dialog = super.onCreateDialog(savedInstanceState)
        val args = this.arguments
        val activity: Activity = this.activity

        _header_tab = DialogHeaderTabView(activity)
        _header_tab!!.setOnTabChangedEventListener(this@CustomTabDialogFragment)

        val header_section: LinearLayout = dialog.findViewById(R.id.cnt_dialog_header) as LinearLayout
        header_section.removeView(dialog.findViewById(R.id.txt_dialog_title))
        // Index 0 places the tabs where the removed title used to be, ahead of any other header
        // children.
        header_section.addView(_header_tab, 0)
        // Forced visible, because the base class hides the header whenever no title argument is
        // given.
        header_section.visibility = View.VISIBLE

        return dialog
    }

    /**
     * Turns a tab value into a zero-based index; for example, a tab value of 2 gives index 1.
     */
    open fun getTabIndex(tab: Int): Int{

        return (tab - 1)
    }
}
