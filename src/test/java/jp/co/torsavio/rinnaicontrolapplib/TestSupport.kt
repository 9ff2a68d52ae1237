package jp.co.torsavio.rinnaicontrolapplib

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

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
