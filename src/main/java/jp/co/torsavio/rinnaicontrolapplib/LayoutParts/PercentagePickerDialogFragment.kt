/*
 * Shows a dialog with a stepped number picker and reads the chosen number back. show stores the
 * title, both button labels, the range, the step and the start value in the arguments Bundle.
 * onCreateDialog builds the picker's choices from them and selects the start value. getValue reads
 * the current choice from the live dialog.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle

import jp.co.torsavio.rinnaicontrolapplib.R

class PercentagePickerDialogFragment : CustomDialogFragment() {
    val GET_FAILED_VALUE = -1

    fun getValue(): Int {
        val _dialog = dialog
        if (_dialog != null) {
            val _picker = _dialog.findViewById(R.id.percentage_picker) as PercentageValuePicker

            return _picker.value
        }

        // Returns -1 when there is no dialog.
        return GET_FAILED_VALUE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val _dialog = super.onCreateDialog(savedInstanceState)
        val _args = arguments

        setContentView(_dialog, R.layout.dialog_percentage_picker)

        val _picker = _dialog.findViewById(R.id.percentage_picker) as PercentageValuePicker
        // Missing keys fall back to a 0 to 100 range with a step of 1 and a start value of 0.
        val _min_value = _args.getInt(PercentagePickerDialogFragment.ARGMENT_KEY_START_VALUE, 0)
        val _max_value = _args.getInt(PercentagePickerDialogFragment.ARGMENT_KEY_END_VALUE, 100)

        _picker.setValueRange(_min_value, _max_value, _args.getInt(PercentagePickerDialogFragment.ARGMENT_KEY_VALUE_INTERVAL, 1))
        // The start value is clamped into the range first, so 150 with 0 to 100 becomes 100. A
        // value off the steps, such as 15 with a step of 10, matches no choice and the picker
        // stays where it is.
        _picker.setValue(Math.max(_min_value, Math.min(_max_value, _args.getInt(PercentagePickerDialogFragment.ARGMENT_KEY_INITIAL_VALUE, 0))))

        return _dialog
    }

    @JvmOverloads
    fun show(manager: FragmentManager, tag: String, title: String, posi_button: String, nega_button: String, start: Int, end: Int, interval: Int, initial_value: Int = start) {
        val _bundle = Bundle()
        _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_HEADER_TITLE, title)
        _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        _bundle.putInt(ARGMENT_KEY_START_VALUE, start)
        _bundle.putInt(ARGMENT_KEY_END_VALUE, end)
        _bundle.putInt(ARGMENT_KEY_VALUE_INTERVAL, interval)
        _bundle.putInt(ARGMENT_KEY_INITIAL_VALUE, initial_value)

        super.show(manager, tag, _bundle)
    }

    companion object {
        val ARGMENT_KEY_START_VALUE = "start_value"
        val ARGMENT_KEY_END_VALUE = "end_value"
        val ARGMENT_KEY_VALUE_INTERVAL = "value_interval"
        val ARGMENT_KEY_INITIAL_VALUE = "initial_value"
    }
}
