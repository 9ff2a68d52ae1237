package jp.co.torsavio.rinnaicontrolapplib.settings

import android.app.Activity
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.CustomDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.follow
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.nextStarted
import org.junit.Assert.assertEquals

/** RNAlertDialog remembers its last dialog across tests (a static); forget it so this test's dialogs show. */
fun forgetAlert() = RNAlertDialog::class.java.getDeclaredField("mDialogFragment").run { isAccessible = true; set(null, null) }

/** The dialog shown under [tag], if any. */
fun Activity.dialog(tag: String): CustomDialogFragment? { idle(); return fragmentManager.findFragmentByTag(tag) as CustomDialogFragment? }

fun CustomDialogFragment.press(id: Int) { dialog!!.findViewById<View>(id).performClick(); idle() }

fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

/** Checks that [from] started [cls] and starts it as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> Activity.go(cls: Class<T>): T {
    val intent = nextStarted(this)
    assertEquals(cls.name, intent.component!!.className)
    return follow(intent).get() as T
}

/** Starts a stand-in on its fixed port; another helper's run may hold the port for a while. */
fun bind(start: () -> Unit, stop: () -> Unit) {
    for (i in 1..60) {
        try { start(); return } catch (e: java.net.BindException) { stop(); Thread.sleep(1000) }
    }
    start()
}
