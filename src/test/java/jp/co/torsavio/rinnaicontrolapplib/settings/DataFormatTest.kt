/*
 * Runs the data format screen against local module and cloud stubs that are started before each
 * test and stopped after it. setUp recreates the state that initial setup leaves: the module
 * address, the api key fetched from the module with code 5678, and the cloud client entry
 * registered with that code, with the app marked as initialized. Each test then confirms, refuses
 * or cancels the format. It checks the screen areas, any dialog shown and the stored preferences.
 */
package jp.co.torsavio.rinnaicontrolapplib.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNSettingFormatActivity
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.press
import jp.co.torsavio.rinnaicontrolapplib.task.RNCloudConnectionAPITask
import jp.co.torsavio.rinnaicontrolapplib.task.RNModuleConnectionTask
import jp.co.torsavio.rinnaicontrolapplib.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CloudStub
import stubs.ModuleStub

@RunWith(RobolectricTestRunner::class)
class DataFormatTest {
    /**
     * The module stub is built with the same code, 5678, that setUp passes to both tasks.
     */
    private val module = ModuleStub(true, "5678")
    private val cloud = CloudStub(module)

    @Before fun setUp() {
        forgetDialogs()
        module.start()
        cloud.start()
        // What setup leaves behind: the module's api-key, then the cloud client made with its code.
        RNSharedPreference.setModuleIpAddress(app, "127.0.0.1")
        // The tasks finish asynchronously, so each waitUntil holds the test until that task's
        // result is stored; this keeps the module step ahead of the cloud step.
        RNModuleConnectionTask(app, "5678", null).execute()
        waitUntil { RNSharedPreference.getClientAPIKey(app) != "" }
        RNCloudConnectionAPITask(app, "5678", null).execute()
        waitUntil { RNSharedPreference.getModuleInfo(app)!!.length() == 1 }
        RNSharedPreference.setIsInitialize(app, true)
    }

    @After fun tearDown() { cloud.stop(); module.stop(); forgetDialogs() }

    /**
     * Presses a button on the format confirmation dialog, which must already be showing.
     */
    private fun confirm(screen: RNSettingFormatActivity) = screen.dialog(RNAlertDialog.TAG_FORMAT_CONFIRM)!!.press()

    @Test
    fun confirmedFormatClearsTheDataAndBackGoesToSetup() {
        val screen = launch(RNSettingFormatActivity::class.java).get()
        confirm(screen)
        // A confirmed format clears the initialize flag and the api key. Back from the complete
        // area then goes to the setup description screen and sets the application's
        // clearStackFlag.
        waitUntil { screen.findViewById<View>(R.id.complete_area).visibility == View.VISIBLE }
        assertFalse(RNSharedPreference.getIsInitialize(app))
        assertEquals("", RNSharedPreference.getClientAPIKey(app))
        screen.click(R.id.navigationLeftButton)
        screen.lands(RNInitializeDescriptionActivity::class.java)
        assertTrue(screen.rnApplication.clearStackFlag)
    }

    @Test
    fun refusedByTheCloudShowsTheFailure() {
        // Adds an entry whose client id the cloud stub was not set up with, so the format request
        // fails.
        RNSharedPreference.setModuleInfo(app, "client-unknown", "pw", "5678", "")
        val screen = launch(RNSettingFormatActivity::class.java).get()
        confirm(screen)
        // On failure the input and loading areas are both gone, a standard alert shows and the app
        // stays initialized.
        waitUntil { screen.findViewById<View>(R.id.input_area).visibility == View.GONE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_area).visibility)
        assertNotNull(screen.dialog(RNAlertDialog.TAG_STANDARD_ALERT))
        assertTrue(RNSharedPreference.getIsInitialize(app))
    }

    @Test
    fun passwordReopensTheConfirmationAndCancelLeaves() {
        RNSharedPreference.setPassword(app, "4321")
        val screen = launch(RNSettingFormatActivity::class.java).get()
        // With a password set, only the password opens the confirmation.
        assertNull(screen.dialog(RNAlertDialog.TAG_FORMAT_CONFIRM))
        val pass = screen.findViewById<EditText>(R.id.password_text)
        // The field is checked on each text change; a wrong entry is cleared and the
        // wrong-password message is shown.
        pass.setText("1234")
        assertEquals("", pass.text.toString())
        assertEquals(screen.getString(R.string.format_wrong_pass), screen.findViewById<TextView>(R.id.pass_error_message).text)
        assertNull(screen.dialog(RNAlertDialog.TAG_FORMAT_CONFIRM))
        pass.setText("4321")
        val again = screen.dialog(RNAlertDialog.TAG_FORMAT_CONFIRM)!!
        assertTrue(again.dialog.isShowing)
        // Cancelling the confirmation closes the screen and leaves the app initialized.
        again.press(R.id.btn_dialog_negative)
        assertTrue(screen.isFinishing)
        assertTrue(RNSharedPreference.getIsInitialize(app))
    }
}
