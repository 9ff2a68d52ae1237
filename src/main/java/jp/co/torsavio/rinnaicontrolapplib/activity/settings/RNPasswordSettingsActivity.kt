/*
 * Lets the user enter a new four-digit password on a screen that opens with focus in the password
 * field and the keyboard requested. A text watcher attached in onCreate moves the field as text is
 * typed. When the fourth character arrives, the watcher calls changeFragment. That method compares
 * the entry with the password stored in RNSharedPreference. A match clears the field and shows an
 * error, and any other entry is passed to RNPasswordCheckActivity under the key PASSWORD_VALUE.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDisplayUtils

class RNPasswordSettingsActivity : RNBaseActivity() {
    internal var _password: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_settings)

        if (RNSharedPreference.getPassword(this).length == 4) {
            setNavigationTitle(R.string.password_change_title)
        } else {
            setNavigationTitle(R.string.password_change_title)
        }

        this.setNavigationBack()

        RNDisplayUtils.debugLog("", "-------------")

        //パスワードの設定
        _password = findViewById(R.id.password_text) as EditText
        _password!!.setSelection(0)
        // The listener is attached after setSelection, so only user edits and the clear in
        // changeFragment reach afterTextChanged.
        _password!!.addTextChangedListener(watchHandler)

        _password!!.isFocusable = true
        _password!!.isFocusableInTouchMode = true
        _password!!.requestFocus()

        // Asks for the soft keyboard to be shown when the window gains focus, so digits can be
        // typed at once without tapping the field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    fun changeFragment(type: Int) {
        val data = (_password!!.text as SpannableStringBuilder).toString()
        // A new password equal to the stored one is refused. For example, with 1234 stored,
        // entering 1234 shows error_pass_same, while entering 5678 moves on to the check screen.
        if (RNSharedPreference.getPassword(this) == data) {
            // Clearing the field runs afterTextChanged again with length 0, which restores the
            // left-aligned, indented layout.
            _password!!.setText("")
            val view: TextView = findViewById<TextView>(R.id.pass_error_message)
            view.visibility = View.VISIBLE
            view.setText(R.string.error_pass_same)

        } else {
            pushActivity(RNPasswordCheckActivity::class.java, false, data, "PASSWORD_VALUE")
        }
    }

    private val watchHandler = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            RNLog.d("beforeTextChanged", "count:" + count)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            RNLog.d("onTextChanged", "count:" + count)
        }

        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                RNLog.d("afterTextChanged", "length:" + s.length)
                // An empty field is left-aligned with a 128-unit left margin, multiplied by
                // RNDisplayUtils.mathCheckDpi before truncation to Int. Any text centres the field
                // with no left margin.
                if (s!!.length == 0) {
                    RNLog.d("s", "s")
                    _password!!.gravity = Gravity.START
                    var layoutParams = _password!!.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins((128 * RNDisplayUtils.mathCheckDpi(applicationContext)).toInt(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
                    _password!!.layoutParams = layoutParams
                } else {
                    RNLog.d("d", "d")
                    _password!!.gravity = Gravity.CENTER_HORIZONTAL
                    var layoutParams = _password!!.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
                    _password!!.layoutParams = layoutParams
                }
                // The check fires at exactly four characters, so it runs the moment the fourth
                // digit is typed and never for shorter entries.
                if (s!!.length == 4) {
                    changeFragment(1)
                }
            }
        }
    }
}
