package jp.co.torsavio.rinnaicontrolapplib

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the app from its manifest's launcher intent under
 * Robolectric, lets the splash's version check finish, and prints the screen it reached.
 * Run with `mvn -q -ntp test -Dtest=StartApp`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup().get()
        println("started: ${splash.javaClass.simpleName}")
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val screen = follow(shadowOf(splash).nextStartedActivity).get()
        val title = screen.findViewById<TextView>(R.id.navigationTitleText)?.text
        println("screen:  ${screen.javaClass.simpleName}")
        println("title:   ${title ?: screen.title}")
        println("buttons: " + buttons(screen.window.decorView).joinToString(", "))
    }

    private fun buttons(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is Button -> listOf(v.text.toString().ifEmpty { idName(v) })
        v is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idName(v: View) = v.resources.getResourceEntryName(v.id)
}
