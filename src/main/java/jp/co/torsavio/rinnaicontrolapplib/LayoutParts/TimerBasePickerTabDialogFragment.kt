/*
 * Shows a two-tab dialog that holds one TimerBasePicker per tab, so the user can set two times.
 * Callers pass labels, button texts, the picker mode and both start times through show or
 * generateArgments, which pack them into the fragment's argument Bundle. onCreateDialog reads that
 * Bundle back, configures both pickers and shows only the selected tab's picker. getHourValue and
 * getMinutesValue read a tab's picker from the live dialog, and tab switches reported by the base
 * class arrive through onTabChanged.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

class TimerBasePickerTabDialogFragment() : CustomTabDialogFragment() {

    companion object {
        val ARGMENT_KEY_HOUR_VALUE_1 = "hour_value_1"
        val ARGMENT_KEY_MINUTES_VALUE_1 = "minutes_value_1"
        val ARGMENT_KEY_HOUR_VALUE_2 = "hour_value_2"
        val ARGMENT_KEY_MINUTES_VALUE_2 = "minutes_value_2"
        val ARGUMENT_KEY_PICKER_TYPE = "picker_type"

        fun generateArgments(tab_left_label : String, tab_right_label : String,
                             picker_type : Int,
                             posi_button : String, nega_button : String,
                             hour1 : Int, minutes1 : Int, hour2 : Int, minutes2 : Int) : Bundle{
            // Starts from the base class Bundle, so the tab labels and button texts sit under the
            // base keys beside the time keys.
            val arguments = CustomTabDialogFragment.generateArgments(tab_left_label, tab_right_label, posi_button, nega_button)
            arguments.putInt(ARGMENT_KEY_HOUR_VALUE_1, hour1)
            arguments.putInt(ARGMENT_KEY_HOUR_VALUE_2, hour2)
            arguments.putInt(ARGMENT_KEY_MINUTES_VALUE_1, minutes1)
            arguments.putInt(ARGMENT_KEY_MINUTES_VALUE_2, minutes2)
            arguments.putInt(ARGUMENT_KEY_PICKER_TYPE, picker_type)

            return arguments
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)

        val args = arguments

        // The layout has to be set before any findViewById call below, because every lookup
        // depends on it.
        setContentView(dialog, R.layout.dialog_tab_timer_base_picker)


        //Tab header
        updateTabSelected(dialog, selectedTab)

        //Label init
        val left_label_str = args.getString(ARGMENT_KEY_HEADER_TAB_LEFT_LABEL)
        if(left_label_str != null){
            (dialog.findViewById<View>(R.id.txt_tab_left) as Button).text = left_label_str
        }
        val right_label_str = args.getString(ARGMENT_KEY_HEADER_TAB_RIGHT_LABEL)
        if(right_label_str != null){
            (dialog.findViewById<View>(R.id.txt_tab_right) as Button).text = right_label_str
        }

        //Initialize picker
        val hour1 : Int = args.getInt(ARGMENT_KEY_HOUR_VALUE_1, 1);
        val minutes1 : Int = args.getInt(ARGMENT_KEY_MINUTES_VALUE_1, 1)

        val hour2 : Int = args.getInt(ARGMENT_KEY_HOUR_VALUE_2, 1);
        val minutes2 : Int = args.getInt(ARGMENT_KEY_MINUTES_VALUE_2, 1)

        val pickerType : Int = args.getInt(ARGUMENT_KEY_PICKER_TYPE)

        // Each tab's picker is the container child at getTabIndex(tab). The mode is set before the
        // value, so the value is applied against that mode's wheel range.
        val container = dialog.findViewById<View>(R.id.time_picker_container) as ViewGroup
        (container.getChildAt(getTabIndex(TAB_LEFT)) as TimerBasePicker).setPickerType(pickerType)
        (container.getChildAt(getTabIndex(TAB_LEFT)) as TimerBasePicker).setValue(hour1, minutes1)
        (container.getChildAt(getTabIndex(TAB_RIGHT)) as TimerBasePicker).setPickerType(pickerType)
        (container.getChildAt(getTabIndex(TAB_RIGHT)) as TimerBasePicker).setValue(hour2, minutes2)



        return dialog
    }


    //Getters
    fun getHourValue(tab : Int):Int{
        // Before the dialog exists, or after it is gone, this returns GET_FAILED_VALUE instead of
        // a time.
        val dialog : Dialog? = dialog
        if(dialog != null){
            val container = dialog.findViewById<View>(R.id.time_picker_container) as ViewGroup

            return (container.getChildAt(getTabIndex(tab)) as TimerBasePicker).hourValue
        }
        return GET_FAILED_VALUE
    }
    fun getMinutesValue(tab: Int):Int{
        val dialog : Dialog? = dialog
        if(dialog != null){
            val container = dialog.findViewById<View>(R.id.time_picker_container) as ViewGroup
            return (container.getChildAt(getTabIndex(tab)) as TimerBasePicker).minutesValue
        }
        return  GET_FAILED_VALUE
    }


    /**
     * Selecting TAB_LEFT shows the left child and hides the right one; selecting TAB_RIGHT does
     * the reverse.
     */
    fun updateTabSelected(dialog: Dialog, selected_tab: Int) {
        (dialog.findViewById<View>(R.id.time_picker_container) as ViewGroup).getChildAt(getTabIndex(if(selected_tab == TAB_LEFT) TAB_LEFT else TAB_RIGHT)).visibility = View.VISIBLE
        (dialog.findViewById<View>(R.id.time_picker_container) as ViewGroup).getChildAt(getTabIndex(if(selected_tab == TAB_RIGHT) TAB_LEFT else TAB_RIGHT)).visibility = View.GONE
    }


    //Show
    fun show(manager: FragmentManager, tag: String, tab_left_labe : String, tab_right_label : String,
             picker_type : Int,
             posi_button : String, nega_button : String,
             hour1 : Int, minutes1 : Int, hour2 : Int, minutes2 : Int) {
        val arguments = generateArgments(tab_left_labe, tab_right_label, picker_type, posi_button, nega_button, hour1, minutes1, hour2, minutes2)
        // The base show receives the packed Bundle, which is where onCreateDialog later finds
        // these values.
        super.show(manager, tag, arguments)
    }

    /**
     * Runs the visibility swap again on the current dialog each time the base class reports a tab
     * change.
     */
    override fun onTabChanged(tab: Int) {
        updateTabSelected(dialog, tab)
    }
}
