/*
 * Shows a dialog with two tabs, each holding a DateValuePicker for one month and day, and lets
 * callers read both pairs back. Callers build the arguments with generateArgments, which adds four
 * ints to the base bundle of labels and button texts. onCreateDialog sets the layout, shows only
 * the picker for selectedTab and seeds both pickers from those ints. Tab switches arrive through
 * onTabChanged. getTabIndex maps a tab constant to a child of date_picker_container, so the
 * layout's child order must match it.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

class DatePickerTabDialogFragment : CustomTabDialogFragment() {
    companion object {
        val ARGMENT_KEY_MONTH_VALUE_1 = "month_value_1"
        val ARGMENT_KEY_DAY_VALUE_1   = "day_value_1"
        val ARGMENT_KEY_MONTH_VALUE_2 = "month_value_2"
        val ARGMENT_KEY_DAY_VALUE_2   = "day_value_2"

        /**
         * Month and day are stored as given; DateValuePicker.setValue clamps them when the dialog
         * is built.
         */
        fun generateArgments(
            tab_left_label: String, tab_right_label: String,
            posi_button: String, nega_button: String,
            month1: Int, day1: Int, month2: Int, day2: Int
        ): Bundle {
            val argments = CustomTabDialogFragment.generateArgments(
                tab_left_label, tab_right_label,
                posi_button, nega_button
            )
            argments.putInt(ARGMENT_KEY_MONTH_VALUE_1, month1)
            argments.putInt(ARGMENT_KEY_MONTH_VALUE_2, month2)
            argments.putInt(ARGMENT_KEY_DAY_VALUE_1 ,  day1)
            argments.putInt(ARGMENT_KEY_DAY_VALUE_2 ,  day2)
            return argments
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)!!
        val argments = getArguments()!!

        // The content view must be set before updateTabSelected, which looks up
        // date_picker_container inside it.
        this.setContentView(dialog, R.layout.dialog_tab_date_picker)
        updateTabSelected(dialog, this.selectedTab)

        argments?.getString(ARGMENT_KEY_HEADER_TAB_LEFT_LABEL)?.let {
            (dialog.findViewById(R.id.txt_tab_left) as Button).text = it
        }
        argments?.getString(ARGMENT_KEY_HEADER_TAB_RIGHT_LABEL)?.let {
            (dialog.findViewById(R.id.txt_tab_right) as Button).text = it
        }

        // A missing key falls back to 1, so a bundle without the date ints opens both pickers on
        // month 1, day 1.
        var month1 = argments.getInt(ARGMENT_KEY_MONTH_VALUE_1, 1)
        var day1 = argments.getInt(ARGMENT_KEY_DAY_VALUE_1, 1)
        var month2 = argments.getInt(ARGMENT_KEY_MONTH_VALUE_2, 1)
        var day2 = argments.getInt(ARGMENT_KEY_DAY_VALUE_2, 1)

        (dialog.findViewById(R.id.date_picker_container) as ViewGroup).let {
            (it.getChildAt(getTabIndex(TAB_LEFT)!!) as DateValuePicker).setValue(month1, day1)
            (it.getChildAt(getTabIndex(TAB_RIGHT)!!) as DateValuePicker).setValue(month2, day2)
        }
        return dialog
    }

    /**
     * Returns GET_FAILED_VALUE while no dialog exists, for example before onCreateDialog has run.
     */
    fun getMonthValue(tab: Int) : Int {
        getDialog()?.let { dialog ->
            (dialog.findViewById(R.id.date_picker_container) as ViewGroup).let { group ->
                (group.getChildAt(getTabIndex(tab)) as DateValuePicker).let { picker ->
                    return picker.monthValue
                }
            }
        }
        return GET_FAILED_VALUE
    }

    fun getDayValue(tab: Int) : Int {
        getDialog()?.let { dialog ->
            (dialog.findViewById(R.id.date_picker_container) as ViewGroup).let { group ->
                (group.getChildAt(getTabIndex(tab)) as DateValuePicker).let { picker ->
                    return picker.dayValue
                }
            }
        }
        return GET_FAILED_VALUE
    }

    /**
     * Shows the picker for the given tab and hides the other: TAB_LEFT shows the left child and
     * hides the right, and TAB_RIGHT does the reverse. Any other value makes both calls target the
     * right child, showing it and then hiding it, and leaves the left one as it was.
     */
    fun updateTabSelected(dialog: Dialog, selected_tab: Int) {
        (dialog.findViewById(R.id.date_picker_container) as ViewGroup).getChildAt(
            getTabIndex(if (selected_tab == TAB_LEFT) TAB_LEFT else TAB_RIGHT)
        ).visibility = View.VISIBLE

        (dialog.findViewById(R.id.date_picker_container) as ViewGroup).getChildAt(
            getTabIndex(if (selected_tab == TAB_RIGHT) TAB_LEFT else TAB_RIGHT)
        ).visibility = View.GONE
    }

    override fun onTabChanged(tab: Int) {
        updateTabSelected(getDialog()!!, tab)
    }

    /**
     * The child index is the tab constant minus one, so a tab value of 1 picks child 0.
     */
    override fun getTabIndex(tab: Int) : Int {
        return tab - 1
    }
}
