/*
 * Shows a month and day picker inside the common dialog frame. show() packs the title, button
 * labels and initial month and day into arguments for the base show(). onCreateDialog then
 * inflates the picker into the body and sets it from those values. The getters read the picker's
 * current values while the dialog exists.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.view.View

import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * DatePickerDialogFragment implements
 *
 */
class DatePickerDialogFragment : CustomDialogFragment() {

    companion object {

        /** Fragment用Argmentキー：初期表示月 */
        public val ARGMENT_KEY_MONTH_INITIAL_VALUE = "month_initial_value"

        /** Fragment用Argmentキー：初期表示日 */
        public val ARGMENT_KEY_DAY_INITIAL_VALUE = "day_initial_value"
    }

    public final val GET_FAILED_VALUE = -1

    /**
     * Returns -1 when no dialog exists, for example before the fragment has been shown.
     */
    public fun getMonthValue(): Int {
        val dialog = this.dialog
        return if(dialog == null) GET_FAILED_VALUE else {
            val date_picker = dialog.findViewById(R.id.date_picker) as DateValuePicker
            date_picker.monthValue
        }
    }

    public fun getDayValue(): Int {
        val dialog = this.dialog
        return if(dialog == null) GET_FAILED_VALUE else {
            val date_picker = dialog.findViewById(R.id.date_picker) as DateValuePicker
            date_picker.dayValue
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The base dialog must already exist, because setContentView looks for its body container.
        val dialog = super.onCreateDialog(savedInstanceState)
        val args = this.arguments

        setContentView(dialog, R.layout.dialog_date_picker)

        // DatePickerの設定値を決定
        val month:Int = args.getInt(ARGMENT_KEY_MONTH_INITIAL_VALUE, 1)
        val day:Int = args.getInt(ARGMENT_KEY_DAY_INITIAL_VALUE, 1)

        val date_picker = dialog.findViewById(R.id.date_picker) as DateValuePicker
        date_picker.setValue(month, day)

        return dialog
    }

    @JvmOverloads
    public fun show(manager: FragmentManager, tag: String,
                          title: String,
                          posi_button: String, nega_button: String,
                          month: Int = 1, day: Int = 1) {

        val bundle = Bundle()
        bundle.putString(ARGMENT_KEY_DIALOG_HEADER_TITLE, title)
        bundle.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        bundle.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        bundle.putInt(ARGMENT_KEY_MONTH_INITIAL_VALUE, month)
        bundle.putInt(ARGMENT_KEY_DAY_INITIAL_VALUE, day)

        // Delegates to the base show(), which stores the Bundle as arguments before the dialog is
        // created.
        super.show(manager, tag, bundle)
    }
}
