/*
 * Second step of a password change: the user retypes the new password received in the
 * PASSWORD_VALUE extra, and the two are compared once the field holds four characters. A
 * TextWatcher on the field gives it a left margin while it is empty and centres it once typing
 * starts, then calls changeFragment at length four. A match opens RNPasswordFinishActivity with
 * the typed value under the same key. A mismatch clears the field and shows an error, so the user
 * can type again.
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

class RNPasswordCheckActivity : RNBaseActivity() {
    /**
     * Value from the previous screen; if the extra is absent this stays null and no input can
     * equal it.
     */
    internal var putValue: String? = null
    /**
     * Assigned in onCreate before the watcher is attached; the watcher and changeFragment
     * dereference it with !!, so neither may run earlier.
     */
    internal var _password: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_settings)
        if(RNSharedPreference.getPassword(this).length == 4){
            setNavigationTitle(R.string.password_change_title)
        }else{
            setNavigationTitle(R.string.password_change_title)
        }
        setNavigationBack()
        putValue = intent.getStringExtra("PASSWORD_VALUE")

        val passwordHeader: TextView = findViewById(R.id.password_header01)
        passwordHeader.text = this.getString(R.string.input_check_pass)


        RNDisplayUtils.debugLog("", "-------------")
        _password = findViewById<EditText>(R.id.password_text)
        _password!!.setSelection(0)
        _password!!.addTextChangedListener(watchHandler)
        _password!!.setFocusable(true)
        _password!!.setFocusableInTouchMode(true)
        _password!!.requestFocus()
        // Opens the soft keyboard so entry can start without a tap.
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
                    // Scales 128 by the factor from RNDisplayUtils.mathCheckDpi; a factor of 1.5
                    // gives a margin of 192.
                    left = (left * RNDisplayUtils.mathCheckDpi(applicationContext)).toInt()
                    param.setMargins(left, param.topMargin, param.rightMargin, param.bottomMargin)
                    // The layout params are assigned again so that the view applies the changed
                    // margin.
                    _password!!.layoutParams = param

                } else {
                    RNLog.d("d", "d")
                    _password!!.setGravity(Gravity.CENTER_HORIZONTAL)
                    var param: ViewGroup.MarginLayoutParams = _password!!.getLayoutParams() as ViewGroup.MarginLayoutParams
                    var left: Int = 0
                    param.setMargins(left, param.topMargin, param.rightMargin, param.bottomMargin)
                    _password!!.layoutParams = param

                }
            }
            if (s != null) {
                // Only the moment the text reaches exactly four characters starts the comparison.
                if (s.length == 4) {
                    changeFragment(1)
                }
            }

        }
    }

    fun changeFragment(type: Int) {
        // Casts the field's text to SpannableStringBuilder; the type argument is not read.
        val st: SpannableStringBuilder = _password!!.text as SpannableStringBuilder
        var inputPassword:String = st.toString()
        if(putValue == st.toString()) {
            // Passes the typed value under PASSWORD_VALUE, the key RNPasswordFinishActivity reads
            // before saving.
            pushActivity(RNPasswordFinishActivity::class.java, false, inputPassword, "PASSWORD_VALUE")
        } else {
            // Clearing the text fires the watcher again at length 0, which restores START gravity
            // and the left margin without another comparison.
            _password!!.setText("")
            val errorMessage = findViewById<TextView>(R.id.pass_error_message)
            errorMessage.setVisibility(View.VISIBLE)
            errorMessage.setText(R.string.error_pass_invalid)
        }
    }
}
