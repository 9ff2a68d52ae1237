package jp.co.torsavio.rinnaicontrolapplib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.CustomDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until [done] holds, letting background tasks finish (bounded). */
fun waitUntil(millis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $millis ms")
        Thread.sleep(20)
    }
}

/** Starts [cls] (created, started, resumed and visible) with an optional intent. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
    val i = intent ?: Intent()
    i.setClassName("jp.co.torsavio.apps.TorsavioControlAppCloud", cls.name)
    return Robolectric.buildActivity(cls, i).setup()
}

/** The next activity [from] started, or fails. */
fun nextStarted(from: Activity): Intent =
    shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started from ${from.javaClass.simpleName}")

/** Starts the activity an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun follow(intent: Intent): ActivityController<Activity> {
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

/** Checks that this screen started [cls] and returns the intent. */
fun Activity.lands(cls: Class<*>): Intent =
    nextStarted(this).also { assertEquals(cls.name, it.component!!.className) }

/** Checks that this screen started [cls] and starts it as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> Activity.go(cls: Class<T>): T = follow(lands(cls)).get() as T

/** The dialog showing on this screen (the one under [tag] if given), or null. */
fun Activity.dialog(tag: String? = null): CustomDialogFragment? {
    idle()
    return fragmentManager.fragments.filterIsInstance<CustomDialogFragment>()
        .lastOrNull { it.dialog?.isShowing == true && (tag == null || it.tag == tag) }
}

fun <V : View> CustomDialogFragment.find(id: Int): V = dialog.findViewById(id)

/** Presses a button of the dialog, the positive one unless [id] names another. */
fun CustomDialogFragment.press(id: Int = R.id.btn_dialog_positive) { find<View>(id).performClick(); idle() }

/** RNAlertDialog drops a new dialog while the one it last showed (maybe by an earlier test) still shows: forget it. */
fun forgetDialogs() = RNAlertDialog::class.java.getDeclaredField("mDialogFragment").run { isAccessible = true; set(null, null) }

/** null: offline; else the type of the connected network. */
fun network(type: Int?) {
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
}
