/*
 * Builds a two-tab dialog in which each tab holds its own time picker, and lets callers read back
 * the chosen hour and minutes per tab. generateArgments packs the tab labels, button labels,
 * picker type and two hour/minute pairs into the arguments bundle, and show forwards that bundle
 * to the base show. onCreateDialog then reads the bundle, applies labels, and configures both
 * pickers with the same type but separate values. Tab switches go through onTabChanged to
 * updateTabSelected, which toggles which picker is visible, while the getters query the picker of
 * a given tab on the live dialog.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

class TimePickerTabDialogFragment : CustomTabDialogFragment() {

    companion object {
        val ARGMENT_KEY_HOUR_VALUE_1 = "hour_value_1"
        val ARGMENT_KEY_MINUTES_VALUE_1 = "minutes_value_1"
        val ARGMENT_KEY_HOUR_VALUE_2 = "hour_value_2"
        val ARGMENT_KEY_MINUTES_VALUE_2 = "minutes_value_2"
        val ARGUMENT_KEY_PICKER_TYPE = "picker_type"

        /**
         * Extends the base bundle with five int entries; onCreateDialog applies pair 1 to the left
         * tab's picker and pair 2 to the right tab's picker.
         */
        fun generateArgments(
            tab_left_label: String,
            tab_right_label: String,
            picker_type: Int,
            posi_button: String,
            nega_button: String,
            hour1: Int,
            minutes1: Int,
            hour2: Int,
            minutes2: Int
        ): Bundle {
            val args = CustomTabDialogFragment.generateArgments(
                tab_left_label, tab_right_label, posi_button, nega_button
            )
            args.putInt(ARGMENT_KEY_HOUR_VALUE_1, hour1)
            args.putInt(ARGMENT_KEY_HOUR_VALUE_2, hour2)
            args.putInt(ARGMENT_KEY_MINUTES_VALUE_1, minutes1)
            args.putInt(ARGMENT_KEY_MINUTES_VALUE_2, minutes2)
            args.putInt(ARGUMENT_KEY_PICKER_TYPE, picker_type)

            return args
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val args = arguments
        // The content view must be set before any findViewById below, otherwise the container and
        // tab buttons would not be found.
        setContentView(dialog, R.layout.dialog_tab_time_picker)
        updateTabSelected(dialog, selectedTab)
        // A label replaces the button text only when present in the arguments; a missing label
        // keeps the text from the layout.
        var label = args.getString(ARGMENT_KEY_HEADER_TAB_LEFT_LABEL)
        if (label != null) {
            var button = dialog.findViewById<Button>(R.id.txt_tab_left)
            button.text = label
        }
        label = args.getString(ARGMENT_KEY_HEADER_TAB_RIGHT_LABEL)
        if (label != null) {
            val button = dialog.findViewById<Button>(R.id.txt_tab_right)
            button.text = label
        }

        // Missing values fall back to 1; out-of-range values are later clamped by the picker's
        // setters rather than rejected.
        val hour1 = args.getInt(ARGMENT_KEY_HOUR_VALUE_1, 1)
        val minutes1 = args.getInt(ARGMENT_KEY_MINUTES_VALUE_1, 1)
        val hour2 = args.getInt(ARGMENT_KEY_HOUR_VALUE_2, 1)
        val minutes2 = args.getInt(ARGMENT_KEY_MINUTES_VALUE_2, 1)
        var pickerContainer = dialog.findViewById<ViewGroup>(R.id.time_picker_container)
        // Defaults to 0, which equals PICKER_TYPE_TIME, when the key is absent.
        val pickerType = args.getInt(ARGUMENT_KEY_PICKER_TYPE)

        // The type must be set before the value because the clamp bounds depend on it; for example
        // hour 24 stays 24 in timer-select mode but would become 23 if the picker were still in
        // time mode.
        var picker =
            pickerContainer.getChildAt(this.getTabIndex(TAB_LEFT)) as TimeValuePicker
        picker.setPickerType(pickerType)
        picker.setValue(hour1, minutes1)
        picker = pickerContainer.getChildAt(this.getTabIndex(TAB_RIGHT)) as TimeValuePicker
        picker.setPickerType(pickerType)
        picker.setValue(hour2, minutes2)

        return dialog
    }

    /**
     * Reads the picker of the requested tab from the current dialog; with no dialog it returns
     * GET_FAILED_VALUE instead of a time.
     */
    fun getHourValue(tab: Int): Int {
        val dialog = dialog
        if (dialog != null) {
            var pickerContainer = dialog.findViewById<ViewGroup>(R.id.time_picker_container)
            var picker = pickerContainer.getChildAt(this.getTabIndex(tab)) as TimeValuePicker
            return picker.getHourValue()
        }
        return GET_FAILED_VALUE
    }

    /**
     * Same lookup as getHourValue but returns the minutes picker value, with the same fallback
     * when there is no dialog.
     */
    fun getMinutesValue(tab: Int): Int {
        val dialog = dialog
        if (dialog != null) {
            var pickerContainer = dialog.findViewById<ViewGroup>(R.id.time_picker_container)
            var picker = pickerContainer.getChildAt(this.getTabIndex(tab)) as TimeValuePicker
            return picker.getMinutesValue()
        }
        return GET_FAILED_VALUE
    }

    /**
     * For TAB_LEFT the left picker becomes visible and the right one gone; for TAB_RIGHT the
     * reverse, so exactly one picker shows in those two cases.
     */
    fun updateTabSelected(dialog: Dialog, selected_tab: Int) {
        val pickerContainer = dialog.findViewById<ViewGroup>(R.id.time_picker_container)
        pickerContainer.getChildAt(
            this.getTabIndex(
                when (selected_tab) {
                    TAB_LEFT -> TAB_LEFT
                    else -> TAB_RIGHT
                }
            )
        ).visibility = View.VISIBLE
        pickerContainer.getChildAt(
            this.getTabIndex(
                when(selected_tab) {
                    TAB_RIGHT -> TAB_LEFT
                    else -> TAB_RIGHT
                }
            )
        ).visibility = View.GONE

    }

    /**
     * Convenience overload that builds the full argument bundle so callers need not call
     * generateArgments themselves.
     */
    fun show(
        manager: FragmentManager, tag: String, tab_left_labe: String, tab_right_label: String,
        picker_type: Int, posi_button: String, nega_button: String,
        hour1: Int, minutes1: Int, hour2: Int, minutes2: Int
    ) {
        show(
            manager, tag,
            TimePickerTabDialogFragment.generateArgments(
                tab_left_labe, tab_right_label, picker_type, posi_button, nega_button,
                hour1, minutes1, hour2, minutes2
            )
        )
    }

    /**
     * Keeps picker visibility in step with the tab bar each time the selected tab changes.
     */
    override fun onTabChanged(tab: Int) {
        val dialog = getDialog()
        updateTabSelected(dialog, tab)
    }
}
