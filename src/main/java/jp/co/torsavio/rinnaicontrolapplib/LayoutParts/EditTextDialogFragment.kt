/*
 * Shows a dialog with one text field whose title, hint, starting text, unit label, body text,
 * input type and length limit all come from the arguments Bundle that the companion's
 * generateArgments overloads build. onCreateDialog reads that Bundle once, wires the views, and
 * installs either a character-count filter or a Shift_JIS byte-count filter on the field. The
 * isUnit field is shared between onCreateDialog and the text watcher it registers. Callers read
 * the entered value through text and validate it with errCheck, which shows an error line under
 * the field; both look up views on the live dialog, so they only work after onCreateDialog has
 * run.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.io.UnsupportedEncodingException
import jp.co.torsavio.rinnaicontrolapplib.R

class EditTextDialogFragment : CustomDialogFragment() {

    companion object {
        val ARGUMENT_KEY_BODY_TITLE = "body_title"
        val ARGUMENT_KEY_EDIT_TEXT = "edit_text"
        val ARGUMENT_KEY_EDIT_TEXT_HINT = "edit_text_hint"
        val ARGUMENT_KEY_EDIT_UNIT = "edit_unit"
        val ARGUMENT_KEY_BODY_TEXT = "body_text"
        val ARGUMENT_KEY_INPUT_TYPE = "input_type"
        private val ARGUMENT_KEY_UNIT_FLAG = "unit_flag"
        private val ARGUMENT_KEY_MAX_LENGTH = "max_length"
        private val ARGUMENT_KEY_STRING_LENGTH_TYPE = "string_length_type"

        val STRING_LENGTH_TYPE_NORMAL = "normal"
        val STRING_LENGTH_TYPE_BYTE = "byte"

        /**
         * Base argument set: it forces the wide layout style and stores the common keys, and every
         * other overload starts from it and adds its extra keys, so no earlier value is lost.
         */
        fun generateArgments(title: String, hint: String, text: String, length: Int, type:Int, posi_button: String, nega_button: String): Bundle {
            val ret = Bundle()
            ret.putInt(ARGMENT_KEY_DIALOG_LAYOUT_STYLE, LAYOUT_STYLE_WIDE)
            ret.putString(ARGUMENT_KEY_BODY_TITLE, title)
            ret.putString(ARGUMENT_KEY_EDIT_TEXT_HINT, hint)
            ret.putString(ARGUMENT_KEY_EDIT_TEXT, text)
            ret.putInt(ARGUMENT_KEY_MAX_LENGTH, length)
            ret.putInt(ARGUMENT_KEY_INPUT_TYPE, type)
            ret.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
            ret.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
            return ret
        }

        /**
         * Passing STRING_LENGTH_TYPE_BYTE makes length a Shift_JIS byte limit instead of a
         * character limit; any other value keeps the character limit.
         */
        fun generateArgments(title: String, hint: String, text: String, length: Int, length_type:String, type:Int, posi_button: String, nega_button: String): Bundle {
            val ret = generateArgments(title, hint, text, length, type, posi_button, nega_button)
            ret.putString(ARGUMENT_KEY_STRING_LENGTH_TYPE, length_type)
            return ret
        }

        /**
         * unit fills the txt_unit label, while isUnit separately decides whether txt_unit_text
         * appears while the field holds text.
         */
        fun generateArgments(title: String, hint: String, text: String, length: Int, type: Int, unit: String, isUnit:Boolean?, posi_button: String, nega_button: String): Bundle {
            val ret = generateArgments(title, hint, text, length, type, posi_button, nega_button)
            ret.putString(ARGUMENT_KEY_EDIT_UNIT, unit)
            ret.putBoolean(ARGUMENT_KEY_UNIT_FLAG, isUnit!!)
            return ret
        }

        fun generateArgments(title: String, hint: String, text: String, length: Int, type: Int, unit: String, isUnit:Boolean?, body_text:String, posi_button: String, nega_button: String): Bundle {
            val ret = generateArgments(title, hint, text, length, type, unit, isUnit, posi_button, nega_button)
            ret.putString(ARGUMENT_KEY_BODY_TEXT, body_text)
            return ret
        }

    }

    /**
     * The text watcher reads this on every change, and onCreateDialog sets it from the arguments.
     */
    var isUnit: Boolean = false
    /**
     * Byte limit for the Shift_JIS filter; it is set only when the byte length type is chosen.
     */
    private var mMaxLength = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ret = super.onCreateDialog(savedInstanceState)
        val args = arguments

        // Default bottom padding; the unit and body-text branches below may replace it, and the
        // later branch wins, so body text takes precedence over a unit label.
        var paddingBottom = activity.resources.getDimensionPixelSize(R.dimen.edit_dialog_padding_bottom1)

        setContentView(ret, R.layout.dialog_edit_text)

        val bodyTitle = args.getString(ARGUMENT_KEY_BODY_TITLE)
        bodyTitle?.let {
            if(bodyTitle.isNotEmpty()) {
                val v = ret.findViewById<TextView>(R.id.txt_body_title)
                v.text = bodyTitle
            }
        }

        val dividerView = ret.findViewById<View>(R.id.edit_text_divider)
        val unitTextView = ret.findViewById<TextView>(R.id.txt_unit_text)

        val editText = ret.findViewById<EditText>(R.id.txt_edit_text)
        // Enables the divider only while the field has text and, when isUnit is true, shows the
        // unit text only for non-empty input.
        editText.addTextChangedListener(object :TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null) {
                    return
                }
                dividerView.isEnabled = (s.isNotEmpty())
                if(isUnit) {
                    unitTextView.visibility = if(s.isEmpty()) View.GONE else View.VISIBLE
                }

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun afterTextChanged(s: Editable?) { }

        })
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // setText runs the watcher once with the starting text, so the divider state matches
        // pre-filled text right away.
        editText.setText(args.getString(ARGUMENT_KEY_EDIT_TEXT))
        val editHint = args.getString(ARGUMENT_KEY_EDIT_TEXT_HINT)
        editHint?.let {
            editText.hint = editHint
        }

        // getInt falls back to plain text input when no input type was stored.
        editText.inputType = args.getInt(ARGUMENT_KEY_INPUT_TYPE, InputType.TYPE_CLASS_TEXT)

        val unitTitle = args.getString(ARGUMENT_KEY_EDIT_UNIT)
        val txtUnit = ret.findViewById<TextView>(R.id.txt_unit)
        // With no unit label the text aligns left; with one it aligns right and the second padding
        // dimension is chosen.
        if (unitTitle == null || unitTitle.isEmpty()) {
            txtUnit.visibility = View.GONE
            editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        } else {
            txtUnit.text = unitTitle
            txtUnit.visibility = View.VISIBLE
            editText.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            paddingBottom = activity.resources.getDimensionPixelSize(R.dimen.edit_dialog_padding_bottom2)
        }

        val bodyText = args.getString(ARGUMENT_KEY_BODY_TEXT)
        val txtBodyText = ret.findViewById<TextView>(R.id.txt_body_text)
        if (bodyText == null || bodyText.isEmpty()) {
            txtBodyText.visibility = View.GONE
        } else {
            txtBodyText.text = bodyText
            txtBodyText.visibility = View.VISIBLE
            paddingBottom = activity.resources.getDimensionPixelSize(R.dimen.edit_dialog_padding_bottom3)
        }
        // getBoolean returns false when the key is absent, as with the overloads that take no
        // unit, and then the unit text stays hidden.
        isUnit = args.getBoolean(ARGUMENT_KEY_UNIT_FLAG)
        if (!isUnit) {
            unitTextView.visibility = View.GONE
        }

        // Only the exact byte type switches to the byte filter; a missing or different value falls
        // through to LengthFilter.
        val lengthType = args.getString(ARGUMENT_KEY_STRING_LENGTH_TYPE)
        if(lengthType != null && lengthType == STRING_LENGTH_TYPE_BYTE) {
            mMaxLength = args.getInt(ARGUMENT_KEY_MAX_LENGTH)

            editText.filters = arrayOf(
                    InputFilter { source, start, end, dest, dstart, dend ->
                        var input = source
                        // Builds the text the field would hold after the edit, from dest outside
                        // the replaced range plus the incoming source, so the limit covers the
                        // whole field and not just the new characters.
                        val result_str = ( if(dstart!=0) "" + dest.subSequence(0, dstart) else "") +
                                ( if(dend!=dest.length) "" + dest.subSequence(dend, dest.length) else "") +
                                source
                        var input_byte: ByteArray
                        try {
                            //Shift_JIS のバイト数で上限をチェック
                            input_byte = result_str.toByteArray(charset = charset("SJIS"))
                            // Drops one character from the end of the incoming text and measures
                            // again until the total fits; for example, with mMaxLength 4 and dest
                            // "ab" (2 bytes), pasting two full-width characters (2 bytes each)
                            // gives 6 bytes, so one is removed and 4 bytes fit.
                            while(input_byte.size > mMaxLength) {
                                input = input.subSequence(0, input.length - 1)
                                val result2 = ( if(dstart!=0) "" + dest.subSequence(0, dstart) else "") +
                                        ( if(dend!=dest.length) "" + dest.subSequence(dend, dest.length) else "") +
                                        input
                                input_byte = result2.toByteArray(charset = charset("SJIS"))
                            }
                        } catch (e : UnsupportedEncodingException) {
                            // ignored
                        }
                        // Android inserts the returned, possibly shortened, text in place of
                        // source; if the encoding is unavailable, source passes through unchanged.
                        input
                    }
            )
        } else {
            // LengthFilter counts characters, not bytes.
            editText.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(args.getInt(ARGUMENT_KEY_MAX_LENGTH)))
        }

        // Focus is requested again after the filters and text are set, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open when the dialog shows.
        editText.requestFocus()
        val win = ret.window!!
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Places the caret after any pre-filled text.
        editText.setSelection(editText.text.length)

        val bodyLayout = ret.findViewById<LinearLayout>(R.id.cnt_body_contents)
        bodyLayout.setPadding(0, 0, 0, paddingBottom)
        return ret
    }

    /**
     * Null when the dialog does not exist; otherwise the current field contents, unvalidated.
     */
    val text: String? get() {
        val dlg = dialog
        if (dlg != null) {
            val editText = dlg.findViewById<EditText>(R.id.txt_edit_text)
            return editText.text.toString()
        }
        return null
    }

    /**
     * Returns true when the current input is valid for type; the error line is hidden first, so a
     * passing check clears an earlier error, and it is shown with the chosen message only on
     * failure.
     */
    fun errCheck( type: Int ): Boolean {
        val dialog = dialog
        val errorText = dialog.findViewById<TextView>(R.id.txt_error_text)
        val edittText = dialog.findViewById<EditText>(R.id.txt_edit_text)
        var start_num = 1
        var end_num = 1000
        val text = edittText.text.toString()
        var ret = true
        val args = arguments

        errorText.visibility = View.GONE
        //エラー上書き
        var setError = getString(R.string.error_number_only)
        // Max length 5 switches the default message to the digits-and-period one; type 2 replaces
        // the message again when it recognises the length.
        if(args.getInt(ARGUMENT_KEY_MAX_LENGTH) == 5) {
            setError = getString(R.string.error_number_period_only)
        }

        // Type 1 accepts only digits and periods forming one number, with no leading or trailing
        // period, and a value in [1, 1000). For example, "999.9" passes and "1000" fails.
        when(type){
            1 -> {
                if(text.isEmpty() || text.startsWith(".") || text.endsWith(".")){
                    ret = false
                } else if (text != Regex("[^0-9\\.]").replace(text, "") ) {
                    ret = false
                } else if (text.toFloatOrNull() == null) {
                    ret = false
                } else if (Regex("[^0-9\\.]").replace(text, "").toFloat() < 1.0f ||
                        Regex("[^0-9\\.]").replace(text, "").toFloat() >= 1000.0f) {
                    ret = false
                }
            }
            2 -> {
                // The max length picks the accepted range [start_num, end_num), and the message
                // shows start_num to end_num - 1: length 3 gives 1–999, length 4 gives 10–9990 and
                // length 5 gives 100–99900, while any other length keeps [1, 1000) with the
                // default message.
                if(args.getInt(ARGUMENT_KEY_MAX_LENGTH) == 3) {
                    end_num = 1000
                    start_num = 1
                    setError = getString(R.string.target_error_temp, start_num, end_num-1)

                } else if (args.getInt(ARGUMENT_KEY_MAX_LENGTH) == 4) {
                    end_num = 9991
                    start_num = 10
                    setError = getString(R.string.target_error_temp, start_num, end_num-1)
                } else if (args.getInt(ARGUMENT_KEY_MAX_LENGTH) == 5) {
                    end_num = 99901
                    start_num = 100
                    setError = getString(R.string.target_error_temp, start_num, end_num-1)
                }
                // Same format checks as type 1: no leading or trailing period, digits and periods
                // only, and a parsable number.
                if(text.isEmpty() || text.startsWith(".") || text.endsWith(".")){
                    ret = false
                } else if(text != Regex("[^0-9\\.]").replace(text, "")) {
                    ret = false
                } else if (text.toFloatOrNull() == null) {
                    ret = false
                } else if (Regex("[^0-9\\.]").replace(text, "").toFloat() >= end_num ||
                        Regex("[^0-9\\.]").replace(text, "").toFloat() < start_num) {
                    ret = false
                }
            }
        }
        // For types other than 1 and 2 this is the only check, so any non-empty text passes.
        if(text.isEmpty()) {
            ret = false
        }

        if(!ret) {
            errorText.visibility = View.VISIBLE
            errorText.text = setError
        }
        return ret
    }
}
