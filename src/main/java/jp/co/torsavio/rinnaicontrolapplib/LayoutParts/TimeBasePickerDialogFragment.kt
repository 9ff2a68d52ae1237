/*
 * A dialog for picking an hour and minutes with a TimerBasePicker, built on CustomDialogFragment.
 * show packs the title, button labels, initial time and, in one overload, a picker type into a
 * Bundle and passes it to the parent. onCreateDialog reads that Bundle back, sets the content
 * layout and presets the picker. The getters read the current values from the picker inside the
 * live dialog, so they only return real values while the dialog exists.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.R

class TimeBasePickerDialogFragment : CustomDialogFragment(){
    companion object {
        val ARGUMENT_KEY_PICKER_TYPE          = "picker_type"
        val ARGMENT_KEY_HOUR_INITIAL_VALUE    = "hour_initial_value";
        val ARGMENT_KEY_MINUTES_INITIAL_VALUE = "minutes_initial_value";
    }

    /**
     * The getters return this when dialog is null, for example before onCreateDialog has run.
     */
    val GET_FAILED_VALUE = -1

    /**
     * 時間を取得
     */
    fun getHourValue():Int {
        return dialog?.let {
            (it.findViewById<View>(R.id.time_picker) as TimerBasePicker).hourValue
        } ?: GET_FAILED_VALUE
    }

    /**
     * 分を取得
     */
    fun getMinutesValue():Int {
        return dialog?.let {
            (it.findViewById<View>(R.id.time_picker) as TimerBasePicker).minutesValue
        } ?: GET_FAILED_VALUE
    }

    /**
     * Dialog が生成されるときに呼ばれる
     */
    override fun onCreateDialog(savedInstanceState: Bundle?):Dialog{
        val dialog = super.onCreateDialog(savedInstanceState)
        val bundle = arguments

        // The layout must be set first, because the picker is found below by its id inside this
        // layout.
        setContentView(dialog, R.layout.dialog_time_base_picker)

        // 初期値を設定
        val hour_value   = bundle.getInt(ARGMENT_KEY_HOUR_INITIAL_VALUE, 0)
        val minute_value = bundle.getInt(ARGMENT_KEY_MINUTES_INITIAL_VALUE, 0)

        (dialog.findViewById<View>(R.id.time_picker) as TimerBasePicker).also {
            // After the seven-argument show no type is stored, so getInt falls back to 0 here.
            it.setPickerType(bundle.getInt(ARGUMENT_KEY_PICKER_TYPE))
            it.setValue(hour_value, minute_value)
        }

        return dialog
    }

    @JvmOverloads
    fun show(manager: FragmentManager, tag: String, title:String, posi_button:String, nega_button:String, hour:Int=0, minutes:Int=0) {
        val bundle = Bundle()
        bundle.putString(ARGMENT_KEY_DIALOG_HEADER_TITLE,         title)
        bundle.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        bundle.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        bundle.putInt(ARGMENT_KEY_HOUR_INITIAL_VALUE, hour)
        bundle.putInt(ARGMENT_KEY_MINUTES_INITIAL_VALUE, minutes)

        super.show(manager, tag, bundle)
    }

    /**
     * The type argument sits between the title and the button labels, which keeps this signature
     * distinct from the generated overloads.
     */
    fun show(manager: FragmentManager, tag: String, title:String, type:Int, posi_button:String, nega_button:String, hour:Int, minutes:Int) {
        val bundle = Bundle()
        bundle.putString(ARGMENT_KEY_DIALOG_HEADER_TITLE,          title)
        bundle.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        bundle.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        bundle.putInt(ARGUMENT_KEY_PICKER_TYPE, type)
        bundle.putInt(ARGMENT_KEY_HOUR_INITIAL_VALUE, hour)
        bundle.putInt(ARGMENT_KEY_MINUTES_INITIAL_VALUE, minutes)

        super.show(manager, tag, bundle)
    }
}
