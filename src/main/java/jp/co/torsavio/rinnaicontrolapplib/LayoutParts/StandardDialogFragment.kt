/*
 * Shows a standard dialog with an optional body title and body text, built on
 * CustomDialogFragment. show packs the strings into an argument Bundle and hands it to the base
 * show. onCreateDialog later reads the same companion keys back to fill the dialog_standard
 * layout, so both sides must use those keys.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

class StandardDialogFragment : CustomDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bundle = getArguments()
        setContentView(dialog, R.layout.dialog_standard)

        // With no arguments Bundle, neither text view is touched.
        if(bundle != null) {
            if (bundle.containsKey(ARGMENT_KEY_DIALOG_BODY_TITLE)) {
                val title = dialog.findViewById(R.id.txt_body_title) as TextView
                title.setText(bundle.getString(ARGMENT_KEY_DIALOG_BODY_TITLE))
            }

            if (bundle.containsKey(ARGMENT_KEY_DIALOG_BODY_TEXT)) {
                val txt = dialog.findViewById(R.id.txt_body_text) as TextView
                val body_text = bundle.getString(ARGMENT_KEY_DIALOG_BODY_TEXT)
                // A null or empty body sets the text view to GONE so it takes no space; for
                // example, show(..., body_text = "") yields a dialog with no body line.
                if (body_text != null && body_text.length != 0) {
                    txt.visibility = View.VISIBLE
                    txt.text = body_text
                } else {
                    txt.visibility = View.GONE
                }
            }
        }

        return dialog
    }

    fun show(manager: FragmentManager, tag: String, title: String, body_text: String, posi_button: String?, nega_button: String?) {
        val bundle: Bundle = Bundle()
        bundle.putString(ARGMENT_KEY_DIALOG_BODY_TITLE, title)
        bundle.putString(ARGMENT_KEY_DIALOG_BODY_TEXT, body_text)

        // ボタンラベルのKeyが既に定義されているので同一Keyを使うやり方...
        if(posi_button != null && posi_button.isNotEmpty()) {
            bundle.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
        }

        if(nega_button != null && nega_button.isNotEmpty()) {
            bundle.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
        }

        super.show(manager, tag, bundle)
    }

    override fun onPreDismiss() {
        super.onPreDismiss()
    }

    companion object {
        public val ARGMENT_KEY_DIALOG_BODY_TITLE = "body_title"
        public val ARGMENT_KEY_DIALOG_BODY_TEXT = "body_text"
    }
}
