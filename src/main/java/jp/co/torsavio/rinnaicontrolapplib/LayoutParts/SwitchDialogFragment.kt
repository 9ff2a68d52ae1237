/*
 * Shows a dialog holding a ToggleSwitch and a status label that reads する when on and しない when off.
 * show stores the header title, the button labels and an initial value in the argument Bundle.
 * onCreateDialog reads the initial value back to set the switch and the label, and a listener
 * keeps the label in step with later switch changes. getSwitchData reads the switch state only
 * while the dialog exists.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

class SwitchDialogFragment : CustomDialogFragment() {

    val GET_FAILED_VALUE : Int = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val bundle = getArguments()

        setContentView(dialog, R.layout.dialog_switch)

        val ts = dialog.findViewById(R.id.reserve_switch) as ToggleSwitch
        ts.onSwitchChangedListener = mOnSwitchChange
        val status_view = dialog.findViewById(R.id.switchStatus) as TextView

        // Arguments are required here, as set by show. Only a value of 1 turns the switch on, so 0
        // or any other number, such as 2, starts it off.
        val chk_value = bundle!!.getInt(ARGMENT_KEY_INITIAL_VALUE, 0)
        if (chk_value == 1) {
            ts.setSwitch(true)
            status_view.text = "する"
        } else {
            ts.setSwitch(false)
            status_view.text = "しない"
        }

        return dialog
    }

    @JvmOverloads
    public fun show(manager: FragmentManager, tag: String, title: String, posi_button: String, nega_button: String, initial_value: Int = 0) {
        val bundle: Bundle = Bundle()
        bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_HEADER_TITLE, title)
        bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        bundle.putInt(ARGMENT_KEY_INITIAL_VALUE, initial_value)

        super.show(manager, tag, bundle)
    }

    /**
     * Relabels the status text with the same words onCreateDialog uses, so the label and the
     * switch agree after each change. It always returns true.
     */
    private val mOnSwitchChange = object : ToggleSwitch.OnSwitchChangeListener {
        override fun onSwitchChanging(sender: ToggleSwitch, sw: Boolean): Boolean {
            val dialog: Dialog = getDialog()
            val status_view = dialog.findViewById(R.id.switchStatus) as TextView
            if(sw) {
                status_view.text = "する"
            } else {
                status_view.text = "しない"
            }

            return true
        }
    }

    fun getValue(): Int {

        val dialog = getDialog()

        if(dialog != null) {
            val picker = dialog.findViewById(R.id.percentage_picker) as PercentageValuePicker
            return picker.value
        } else {
            return GET_FAILED_VALUE
        }
    }

    /**
     * Returns false when no dialog exists, which callers cannot tell apart from a switch that is
     * off.
     */
    fun getSwitchData(): Boolean {

        val dialog = getDialog()

        if(dialog != null) {
            val switch = dialog.findViewById(R.id.reserve_switch) as ToggleSwitch
            return switch.getSwitch()
        } else {
            return false
        }
    }

    companion object {
        public val ARGMENT_KEY_INITIAL_VALUE = "initial_value"
    }
}
