/*
 * Shows a dialog holding a list of strings and reports which row is checked. show packs the title,
 * any non-empty button labels, the list and a start index into the arguments Bundle and hands it
 * to the base class. onCreateDialog later reads that Bundle back, fills the list view and checks
 * the start row. getSelectedItemPosition reads the checked row from the live dialog.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import jp.co.torsavio.rinnaicontrolapplib.R

class ListDialogFragment : CustomDialogFragment() {
    val GET_FAILED_VALUE = -1

    fun getSelectedItemPosition(): Int {
        val _dialog = dialog

        if (_dialog != null) {
            val _lv = _dialog.findViewById(R.id.cnt_body_list) as ListView

            return _lv.checkedItemPosition
        }

        // Returns -1 when there is no dialog to read from.
        return GET_FAILED_VALUE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val _dialog = super.onCreateDialog(savedInstanceState)
        val _args = arguments

        // Must run before the findViewById calls, since cnt_body_list comes from the dialog_list
        // layout set here.
        setContentView(_dialog, R.layout.dialog_list)

        val _select_index: Int = _args.getInt(ARGMENT_KEY_DIALOG_BODY_LIST_SELECTED, 0)

        if (_args.containsKey(ARGMENT_KEY_DIALOG_BODY_LIST)) {
            val _list = _args.getStringArrayList(ARGMENT_KEY_DIALOG_BODY_LIST)
            val _adapter = ArrayAdapter<String>(activity, R.layout.dialog_list_item, _list!!)
            val _lv = _dialog.findViewById(R.id.cnt_body_list) as ListView

            _lv.adapter = _adapter
            // Clamps the start index into the list: with 3 items, 5 becomes 2 and -1 becomes 0.
            _lv.setItemChecked(Math.max(0, Math.min(_list.size - 1, _select_index)), true)
        }

        return _dialog
    }

    @JvmOverloads
    fun show(manager: FragmentManager, tag: String, title: String, posi_button: String?, nega_button: String?, list: ArrayList<String>, selected: Int = 0) {
        val _bundle = Bundle()
        _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_HEADER_TITLE, title)
        _bundle.putStringArrayList(ARGMENT_KEY_DIALOG_BODY_LIST, list)

        // Null or empty labels leave the key out of the Bundle rather than storing an empty
        // string.
        if ((posi_button != null) && (0 < posi_button.length)) {
            _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        }

        if ((nega_button != null) && (0 < nega_button.length)) {
            _bundle.putString(CustomDialogFragment.ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        }

        _bundle.putInt(ARGMENT_KEY_DIALOG_BODY_LIST_SELECTED, selected)

        super.show(manager, tag, _bundle)
    }

    companion object {
        val ARGMENT_KEY_DIALOG_BODY_LIST = "body_list"
        val ARGMENT_KEY_DIALOG_BODY_LIST_SELECTED = "body_list_index"
    }
}
