/*
 * Checks shared screen behaviour using two settings screens: the ways back off the app's activity
 * stack, overlays that swallow touches, and the dialog shown for an SSL error in the web view.
 * Input goes through real paths, such as key events, touches dispatched to the activity and dialog
 * buttons. Results are read from each activity's finishing state, from rnApplication's stack count
 * and from whether another activity was started.
 */
package jp.co.torsavio.rinnaicontrolapplib.settings

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNOwnerRegisterActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNOwnerRegisterBrowserActivity
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.press
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {
    @Before @After fun clearAlert() = forgetDialogs()

    private fun owner() = launch(RNOwnerRegisterActivity::class.java).get()

    /**
     * Every touch shares the down time 1000 and is offset by t, so the events of one gesture form
     * a single sequence for the activity's touch handling.
     */
    private fun Activity.touch(action: Int, x: Float, y: Float, t: Long = 0) =
        dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + t, action, x, y, 0))

    /** A tap in the middle of [id]; true when it opened the next screen. */
    private fun Activity.tapOpens(id: Int): Boolean {
        val v = findViewById<View>(id)
        // Uses window coordinates because the touch goes to the activity rather than to the view.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y, 50)
        idle()
        return shadowOf(this).nextStartedActivity != null
    }

    @Test
    fun backKeyNavigationButtonAndSwipePopTheAppStack() {
        val first = owner()
        val app = first.rnApplication
        first.click(R.id.button_register)
        val second = first.go(RNOwnerRegisterBrowserActivity::class.java)
        // Opening the browser screen puts two activities on the app stack, and back pops only the
        // top one.
        assertEquals(2, app.stackActivityCount)
        second.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(second.isFinishing)
        assertEquals(1, app.stackActivityCount)
        assertFalse(first.isFinishing)

        // Each way back is tried on a new browser screen opened from the same first screen.
        val third = first.apply { click(R.id.button_register) }.go(RNOwnerRegisterBrowserActivity::class.java)
        third.click(R.id.navigationLeftButton)
        assertTrue(third.isFinishing)

        val fourth = first.apply { click(R.id.button_register) }.go(RNOwnerRegisterBrowserActivity::class.java)
        // A rightward drag from near the left edge, 390 pixels over 30 ms, counts as a back swipe
        // and pops only the top screen.
        fourth.touch(MotionEvent.ACTION_DOWN, 10f, 300f)
        fourth.touch(MotionEvent.ACTION_MOVE, 150f, 300f, 10)
        fourth.touch(MotionEvent.ACTION_MOVE, 300f, 300f, 20)
        fourth.touch(MotionEvent.ACTION_UP, 400f, 300f, 30)
        idle()
        assertTrue(fourth.isFinishing)
        assertEquals(1, app.stackActivityCount)
        assertFalse(first.isFinishing)
    }

    @Test
    fun sendingAndRefreshOverlaysBlockTouches() {
        val screen = owner()
        // While the sending view is shown, a tap in the middle of the register button opens
        // nothing; removing the view lets the same tap through.
        screen.displaySendingView("sending")
        assertFalse(screen.tapOpens(R.id.button_register))
        screen.removeSendingView()
        assertTrue(screen.tapOpens(R.id.button_register))

        screen.displayRefreshView()
        assertFalse(screen.tapOpens(R.id.button_register))
        // The refresh overlay has no matching remove call here; it is gone once two seconds of
        // main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(screen.tapOpens(R.id.button_register))
    }

    @Test
    fun sslErrorDialogProceedsOrCancelsThePage() {
        val screen = launch(RNOwnerRegisterBrowserActivity::class.java).get()
        val web = screen.findViewById<WebView>(R.id.browser)
        val answers = StringBuilder()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.append("proceed ") }
            override fun cancel() { answers.append("cancel ") }
        }
        // Three rounds: the positive button proceeds, the negative button cancels, and cancelling
        // the dialog itself also cancels the page.
        for (answer in listOf(R.id.btn_dialog_positive, R.id.btn_dialog_negative, 0)) {
            shadowOf(web).webViewClient.onReceivedSslError(web, handler, null)
            val dialog = screen.dialog(RNAlertDialog.TAG_WEBVIEW_SSL_ERROR_ALERT)!!
            if (answer != 0) dialog.press(answer) else { dialog.dialog.cancel(); idle() }
        }
        assertEquals("proceed cancel cancel ", answers.toString())
    }
}
