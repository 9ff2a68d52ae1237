package jp.co.torsavio.rinnaicontrolapplib.setup

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.follow
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.nextStarted
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.BindException

val app: Context get() = RuntimeEnvironment.getApplication()

/** Starts a screen by intent with int extras, as pushActivity passes them. */
fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Int>): T =
    launch(cls, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).get()

/** Follows the screen [from] started, checking its class. */
fun go(from: Activity, cls: Class<*>): Activity = follow(lands(from, cls)).get()

/** Checks that [from] started [cls] and returns the intent. */
fun lands(from: Activity, cls: Class<*>): Intent =
    nextStarted(from).also { assertEquals(cls.name, it.component!!.className) }

fun click(a: Activity, id: Int) {
    a.findViewById<Button>(id).performClick()
    idle()
}

/** The dialog fragment showing on [a], or null. */
fun shownDialog(a: Activity): DialogFragment? {
    idle()
    return a.fragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull { it.dialog?.isShowing == true }
}

fun dialogTag(a: Activity): String? = shownDialog(a)?.tag

fun answer(a: Activity, positive: Boolean) {
    shownDialog(a)!!.dialog!!.findViewById<Button>(if (positive) R.id.btn_dialog_positive else R.id.btn_dialog_negative).performClick()
    idle()
}

/** RNAlertDialog drops a new dialog while the one it last showed (maybe by an earlier test) still shows. */
fun forgetDialogs() {
    RNAlertDialog::class.java.getDeclaredField("mDialogFragment").apply { isAccessible = true }.set(RNAlertDialog, null)
}

/** null: offline; else the type of the connected network. */
fun network(type: Int?) {
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
}

/** Runs [start], retrying while another run holds the port (bounded); [stop] frees what half started. */
fun bound(start: () -> Unit, stop: () -> Unit) {
    val end = System.currentTimeMillis() + 30000
    while (true) {
        try {
            return start()
        } catch (e: BindException) {
            stop()
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(200)
        }
    }
}
