/*
 * First step of a password change: the user enters the current password, which is compared with
 * the one stored in RNSharedPreference once the field holds four characters. A TextWatcher gives
 * the field a left margin while it is empty and centres it once typing starts, then calls
 * changeFragment at length four. A match opens RNPasswordSettingsActivity with no extra. A
 * mismatch clears the field and shows error_pass_not_match.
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

class RNPasswordOldActivity : RNBaseActivity() {

    /**
     * Assigned in onCreate before the watcher is attached; later uses dereference it with !!.
     */
    internal var _password: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_settings)
        setNavigationTitle(R.string.password_change_title)
        setNavigationBack()


        val passwordHeader: TextView = findViewById(R.id.password_header01)
        // Reuses the shared password layout and changes only its header text.
        passwordHeader.text = this.getString(R.string.input_old_pass)


        RNDisplayUtils.debugLog("", "-------------")
        _password = findViewById<EditText>(R.id.password_text)
        _password!!.setSelection(0)
        _password!!.addTextChangedListener(watchHandler)
        _password!!.setFocusable(true)
        _password!!.setFocusableInTouchMode(true)
        _password!!.requestFocus()
        // Opens the soft keyboard so the field can be typed into at once.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)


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
                if (s.length == 0) {
                    RNLog.d("s", "s")
                    _password!!.setGravity(Gravity.START)
                    var param: ViewGroup.MarginLayoutParams = _password!!.getLayoutParams() as ViewGroup.MarginLayoutParams
                    var left: Int = 128
                    // The margin is 128 times the factor from RNDisplayUtils.mathCheckDpi; a
                    // factor of 2.0 gives 256.
                    left = (left * RNDisplayUtils.mathCheckDpi(applicationContext)).toInt()
                    param.setMargins(left, param.topMargin, param.rightMargin, param.bottomMargin)
                    // The layout params are assigned again so the new margin takes effect.
                    _password!!.layoutParams = param

                } else {
                    RNLog.d("d", "d")
                    _password!!.setGravity(Gravity.CENTER_HORIZONTAL)
                    var param: ViewGroup.MarginLayoutParams = _password!!.getLayoutParams() as ViewGroup.MarginLayoutParams
                    var left: Int = 0
                    param.setMargins(left, param.topMargin, param.rightMargin, param.bottomMargin)
                    _password!!.layoutParams = param

                }
                // Only reaching exactly four characters triggers the check against the stored
                // password.
                if (s.length == 4) {
                    changeFragment(1)
                }
            }
        }
    }

    fun changeFragment(type: Int) {
        val st: SpannableStringBuilder = _password!!.text as SpannableStringBuilder
        // Read fresh on every check, so a password saved in a later step is used the next time
        // this screen opens.
        val sharedPassword = RNSharedPreference.getPassword(this)
        if(sharedPassword == st.toString()) {
            pushActivity(RNPasswordSettingsActivity::class.java, false)
        } else {
            // The cleared text re-enters the watcher at length 0, which resets the layout without
            // another comparison.
            _password!!.setText("")
            val errorMessage = findViewById<TextView>(R.id.pass_error_message)
            errorMessage.setVisibility(View.VISIBLE)
            errorMessage.setText(R.string.error_pass_not_match)
        }
    }
}
