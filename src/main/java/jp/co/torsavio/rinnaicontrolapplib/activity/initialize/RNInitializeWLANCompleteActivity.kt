/*
 * Searches for the device over UDP after the WLAN setup step and moves on to code authentication.
 * The next button shows a sending view and starts an RNUDPReceiveTask. Its callback removes that
 * view and branches. On success with the cloud update set, it saves the cloud setting and pushes
 * the code-auth screen. On success without it, it shows the main-status-invalid dialog. On failure
 * it shows the search-failed dialog. onPause cancels the running task, and the dialog callbacks
 * mostly just dismiss.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.app.DialogFragment
import android.os.Bundle
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNDevice
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.task.RNUDPReceiveTask

class RNInitializeWLANCompleteActivity : RNBaseInitializeActivity() {

    /**
     * Holds the task that is running now, so that onPause can cancel it; the field is null when no
     * search is running.
     */
    private var mUDPReceiveTask: RNUDPReceiveTask? = null

    private val mSearchButtonListener = View.OnClickListener {
        displaySendingView()

        // Each tap builds a new task; the result arrives through udpReceiveCallback.
        mUDPReceiveTask = RNUDPReceiveTask(applicationContext, udpReceiveCallback)
        mUDPReceiveTask?.execute()
    }

    internal var udpReceiveCallback: RNUDPReceiveTask.UDPReceiveCallback = object : RNUDPReceiveTask.UDPReceiveCallback {
        override fun onPostExecute(success: Boolean?, updateCloud: Boolean?) {
            removeSendingView()
            // If either value is null there is no usable result, so the sending view is already
            // gone and nothing further is shown.
            if (success == null || updateCloud == null) {
                return
            }

            if (success) {
                if (!updateCloud) {
                    RNAlertDialog.showStandardDialog(this@RNInitializeWLANCompleteActivity, TAG_MAIN_STATUS_INVALID,
                            getString(R.string.alert_main_status_invalid_title),
                            getString(R.string.alert_main_status_invalid_message))
                    return
                }

                // updateCloud is always true here because false returned above, so this stores
                // cloud as enabled.
                RNSharedPreference.setCloudEnable(applicationContext, updateCloud)
                pushActivity(RNInitializeCodeAuthActivity::class.java, false)
            } else {
                RNAlertDialog.showStandardDialog(this@RNInitializeWLANCompleteActivity, TAG_SEARCH_FAILED,
                        getString(R.string.alert_search_device_failed_title),
                        getString(R.string.alert_search_device_failed_message))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_wlan_complete)

        setPage(5)

        setNavigationRightButton(R.drawable.navigation_next_button, mSearchButtonListener)

        setNavigationBack()
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()

        // Cancelling with interrupt and clearing the field means a return to this screen starts a
        // fresh task on the next tap.
        mUDPReceiveTask?.let {
            it.cancel(true)
            mUDPReceiveTask = null
        }
    }

    /**
     * An unknown type gives an alert chosen by the stored cloud setting. Any other type is saved.
     * Then a bitwise test against DeviceFeatureHybrid decides between the ECO info screen and
     * marking setup as done.
     */
    private fun checkDeviceSearchResult(deviceType: Int) {
        if (deviceType == RNDevice.DeviceTypeUnknown) {
            if (RNSharedPreference.isCloudEnable(this)) {
                RNAlertDialog.showServerConnectFailedAlert(this)
            } else {
                RNAlertDialog.showConnectFailedAlert(this)
            }
        } else {
            RNSharedPreference.setDeviceType(this, deviceType)
            if (deviceType and RNDevice.DeviceFeatureHybrid != 0) {
                pushActivityAnimationNext(RNInitializeECOInfoStartActivity::class.java, true)
            } else {
                RNSharedPreference.setIsInitialize(this, true)
            }
        }
    }

    private fun checkRegisterStatus(isUpdate: Boolean?): Boolean {
        // The !! throws NullPointerException when isUpdate is null.
        return isUpdate!!
    }

    /**
     * Every positive button just closes its dialog, whatever the tag.
     */
    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        dialog.dismiss()
    }

    override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
        super.onClickNegativeButton(dialog, tag)
        // After the base handling, only the WLAN setting alert is also dismissed here.
        if (tag == RNAlertDialog.TAG_WLAN_SETTING_ALERT) {
            dialog.dismiss()
        }
    }

    override fun onCancel(dialog: DialogFragment, tag: String) {
        super.onCancel(dialog, tag)
        // Cancelling the search-failed dialog dismisses it explicitly; other tags rely on the base
        // handling.
        if (tag == TAG_SEARCH_FAILED) {
            dialog.dismiss()
        }
    }

    companion object {
        private val TAG = RNInitializeWLANCompleteActivity::class.java.simpleName
        /**
         * Dialog tags that the callbacks above use to tell which dialog they were called for.
         */
        private const val TAG_SEARCH_FAILED = "TAG_SEARCH_FAILED"
        private const val TAG_MAIN_STATUS_INVALID = "TAG_MAIN_STATUS_INVALID"
    }
}
