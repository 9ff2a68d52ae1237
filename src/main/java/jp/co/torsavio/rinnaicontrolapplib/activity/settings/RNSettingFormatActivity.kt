/*
 * Guards and runs a data format from settings. Each edit of the password field goes through
 * checkPassword, which compares a four-character entry with the stored password. The confirm
 * dialog's answers come back through the base activity's dialog callbacks. A positive tap on
 * TAG_FORMAT_CONFIRM posts RNCloudInfoInitAPITask through mHandler and shows the loading area,
 * while a negative tap or a cancel pops the screen. mCloudInfoInitTaskCallback then either starts
 * RNDataFormatTask or hides the loading and input areas and shows a failure alert. While mIsFormat
 * is true, the back key and swipe open the initial-setup description screen instead of the normal
 * back behaviour.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.task.RNCloudInfoInitAPITask
import jp.co.torsavio.rinnaicontrolapplib.task.RNDataFormatTask

/**
 * Data format screen. A confirm dialog opens on entry when no password is set. Otherwise typing
 * the stored four-digit password shows it. Confirming runs cloud-info init and, if that succeeds,
 * the data format task.
 */
class RNSettingFormatActivity : RNBaseActivity() {

    private var mPasswordText: EditText? = null

    private var mErrorMessage: TextView? = null

    private val mHandler: Handler

    init {
        // Handler() with no argument binds to the looper of the thread constructing the activity,
        // so posted blocks run later on that thread.
        mHandler = Handler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_format)

        setNavigationTitle(R.string.title_format)
        setNavigationBack()

        mPasswordText = findViewById(R.id.password_text) as EditText
        mPasswordText!!.addTextChangedListener(mWatchHandler)
        mPasswordText!!.isFocusable = true
        mPasswordText!!.isFocusableInTouchMode = true
        mPasswordText!!.requestFocus()

        mErrorMessage = findViewById(R.id.pass_error_message) as TextView

        // Shown as soon as the screen opens only when no password is set; otherwise typing the
        // stored password shows it. Declining or cancelling it pops this screen.
        if (RNSharedPreference.getPassword(this).length != 4) {
            RNAlertDialog.showConfirmDataFormatAlert(this)
        }
    }

    override fun onKeyBack(): Boolean {
        // With mIsFormat false, the base back handling decides the result. Otherwise the
        // description screen is pushed and true reports the key as handled.
        if (!mIsFormat) {
            return super.onKeyBack()
        } else {
            // 初期設定説明画面へ遷移する
            pushActivity(RNInitializeDescriptionActivity::class.java, true)
            return true
        }
    }

    override fun onSwipeBack() {
        if (!mIsFormat) {
            super.onSwipeBack()
        } else {
            // 初期設定説明画面へ遷移する
            pushActivity(RNInitializeDescriptionActivity::class.java, true)
        }
    }

    private val mWatchHandler = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                checkPassword(s)
            }
        }
    }

    private fun checkPassword(s: Editable) {
        // Shorter input is ignored. For example, typing 1, 2 and 3 does nothing, and the fourth
        // digit triggers the comparison.
        if (s.length == 4) {
            val password = RNSharedPreference.getPassword(this)

            if (s.toString() == password) {
                RNAlertDialog.showConfirmDataFormatAlert(this)
            } else {
                // The clear re-enters checkPassword with length 0, which does nothing, so the
                // wrong-password message set next stays visible.
                mPasswordText!!.setText("")
                mErrorMessage!!.setText(getString(R.string.format_wrong_pass))
            }
        }
    }

    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        super.onClickPositiveButton(dialog, tag)
        // Only the format-confirm dialog starts work here. Other tags get just the base handling
        // and are not dismissed by this method.
        if (tag == RNAlertDialog.TAG_FORMAT_CONFIRM) {
            // The task start and the overlay are posted, so they run after this click handler
            // returns and the dialog has been dismissed below.
            mHandler.post {
                RNCloudInfoInitAPITask(this@RNSettingFormatActivity, mCloudInfoInitTaskCallback).execute()
                val loadingArea = findViewById(R.id.loading_area) as RelativeLayout
                loadingArea.visibility = View.VISIBLE
            }
            dialog.dismiss()
        }
    }

    override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
        super.onClickNegativeButton(dialog, tag)
        // No tag is checked, so a negative tap on any dialog shown by this screen leaves it.
        popActivity()
        dialog.dismiss()
    }

    override fun onCancel(dialog: DialogFragment, tag: String) {
        super.onCancel(dialog, tag)
        popActivity()
        dialog.dismiss()
    }

    internal var mCloudInfoInitTaskCallback: RNCloudInfoInitAPITask.RNCloudInfoInitAPICallback = object : RNCloudInfoInitAPITask.RNCloudInfoInitAPICallback {
        override fun onPostExecute(result: Boolean?) {
            // A null result returns early, so the loading area stays visible and nothing else
            // happens.
            if (result == null) {
                return
            }
            if (result!!) {
                startDataFormat()
            } else {
                // Clearing the flag brings back normal back and swipe handling before the failure
                // alert is shown over the hidden areas.
                mIsFormat = false
                // ローディングインジケータを消す
                var loadingArea: RelativeLayout
                loadingArea = findViewById(R.id.loading_area) as RelativeLayout
                loadingArea.visibility = View.GONE
                loadingArea = findViewById(R.id.input_area) as RelativeLayout
                loadingArea.visibility = View.GONE
                RNAlertDialog.showDataFormatFailedAlert(this@RNSettingFormatActivity)
            }
        }
    }


    protected fun startDataFormat() {
        // Posted through mHandler like the init task, with the true flag and
        // mDataFormatTaskCallback receiving the result.
        mHandler.post { RNDataFormatTask(this@RNSettingFormatActivity, mDataFormatTaskCallback, true).execute() }
    }
}
