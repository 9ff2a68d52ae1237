/*
 * Walks the password change flow through its four screens: the old password, the new one, its
 * repeat, then the finish screen. Each entry screen reacts as soon as text is set in its password
 * field. It either opens the next screen or clears the field and shows an error, and refused
 * checks that second outcome. The stored password changes only when the repeat matches the new
 * password.
 */
package jp.co.torsavio.rinnaicontrolapplib.settings

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.*
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private fun Activity.type(pass: String) = findViewById<EditText>(R.id.password_text).setText(pass)

    /** After a refused entry the field is empty again, the error shows, and no screen opened. */
    private fun Activity.refused(error: Int) {
        assertEquals("", findViewById<EditText>(R.id.password_text).text.toString())
        assertEquals(getString(error), findViewById<TextView>(R.id.pass_error_message).text)
        assertNull(shadowOf(this).nextStartedActivity)
    }

    @Test
    fun changingThePasswordSavesItAndReturnsToSettings() {
        RNSharedPreference.setPassword(app, "1111")
        // Typing the saved password on the old-password screen is enough to open the next screen.
        val old = launch(RNPasswordOldActivity::class.java).get().apply { type("1111") }
        val set = old.go(RNPasswordSettingsActivity::class.java).apply { type("2468") }
        val check = set.go(RNPasswordCheckActivity::class.java).apply { type("2468") }
        val finish = check.go(RNPasswordFinishActivity::class.java)
        // The new password is already saved when the finish screen opens.
        assertEquals("2468", RNSharedPreference.getPassword(app))
        finish.click(R.id.navigationLeftButton)
        // Back from the finish screen returns to app settings and finishes every screen of the
        // flow, leaving one activity on the stack.
        finish.go(RNAppSettingsActivity::class.java)
        assertTrue(listOf(old, set, check, finish).all { it.isFinishing })
        assertEquals(1, finish.rnApplication.stackActivityCount)
    }

    @Test
    fun wrongEntriesAreRefused() {
        RNSharedPreference.setPassword(app, "1111")
        // Three refusals: a wrong old password, a new password equal to the saved one, and a
        // repeat that differs from the new password.
        launch(RNPasswordOldActivity::class.java).get().apply { type("9999"); refused(R.string.error_pass_not_match) }
        launch(RNPasswordSettingsActivity::class.java).get().apply { type("1111"); refused(R.string.error_pass_same) }
        val check = launch(RNPasswordSettingsActivity::class.java).get().apply { type("2468") }.go(RNPasswordCheckActivity::class.java)
        check.apply { type("2460"); refused(R.string.error_pass_invalid) }
        // None of the refused entries changed the stored password.
        assertEquals("1111", RNSharedPreference.getPassword(app))
    }
}
