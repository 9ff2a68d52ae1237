/*
 * Opens each settings screen and drives it through its list rows, buttons, edit dialogs and web
 * view client callbacks. List rows are clicked by building a row view from the adapter and passing
 * it to performItemClick, so no layout pass is needed. Results are read from preferences, from the
 * screens that get started, and from the shadow web view's loaded URL, visibility and history.
 */
package jp.co.torsavio.rinnaicontrolapplib.settings

import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebResourceRequest
import android.webkit.WebView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.*
import jp.co.torsavio.rinnaicontrolapplib.activity.troubleshooting.RNTroubleshootingBrowserActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.troubleshooting.RNTroubleshootingContactActivity
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.find
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.press
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDialogConstants
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * Builds the row from the adapter instead of finding a laid-out child, then idles so the
     * click's effects have happened before the caller checks them.
     */
    private fun ListView.clickRow(i: Int) { performItemClick(adapter.getView(i, null, this), i, i.toLong()); idle() }

    /**
     * Reads text from a newly built row, so it reflects the data the adapter holds at that moment.
     */
    private fun rowText(list: ListView, i: Int, id: Int) =
        list.adapter.getView(i, null, list).findViewById<TextView>(id).text.toString()

    @Test
    fun settingsMenuRowsOpenTheirScreens() {
        val menu = launch(RNAppSettingsActivity::class.java).get()
        val list = menu.findViewById<ListView>(R.id.settings_list)
        // The menu rows in order; the adapter has exactly one row per target.
        val targets = listOf(RNAppWifiSettingRemoteControllerSelectionActivity::class.java, RNSettingFormatActivity::class.java,
            RNOwnerRegisterActivity::class.java, RNTermsOfServiceActivity::class.java, RNAppVersionActivity::class.java)
        assertEquals(targets.size, list.adapter.count)
        targets.forEachIndexed { i, cls ->
            list.clickRow(i)
            menu.lands(cls)
        }
    }

    @Test
    fun ownerRegistrationTermsAndVersion() {
        val browser = launch(RNOwnerRegisterActivity::class.java).get().apply { click(R.id.button_register) }
            .go(RNOwnerRegisterBrowserActivity::class.java)
        val web = browser.findViewById<WebView>(R.id.browser)
        // On open, the browser loads the owner registration URL from resources.
        assertEquals(app.getString(R.string.owner_register_url), shadowOf(web).lastLoadedUrl)
        // A failed image leaves the loaded page shown; a failed page stays hidden when its load ends.
        fun failed(mainFrame: Boolean) = shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1:18090/img.png")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        failed(false)
        assertEquals(View.VISIBLE, web.visibility)
        failed(true)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.INVISIBLE, web.visibility)

        val terms = launch(RNTermsOfServiceActivity::class.java).get()
        // Opening the terms screen leaves the terms-update check flag set to true.
        assertTrue(terms.findViewById<TextView>(R.id.terms_text).text.startsWith("利用規約"))
        assertTrue(RNSharedPreference.getIsCheckUpdateTerms(app))

        val version = launch(RNAppVersionActivity::class.java).get()
        // The app version shows 9.3.0. The remote version shows the resource default until
        // KEY_FARMWARE_VERSION is stored in the default shared preferences, and shows that stored
        // value on the next launch.
        assertEquals("9.3.0", version.findViewById<TextView>(R.id.app_version_data).text)
        assertEquals(app.getString(R.string.farmware_version), version.findViewById<TextView>(R.id.remo_version_data).text)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_FARMWARE_VERSION", "2.1").commit()
        assertEquals("2.1", launch(RNAppVersionActivity::class.java).get().findViewById<TextView>(R.id.remo_version_data).text)
    }

    @Test
    fun userSettingsShowAndEditTheSavedValues() {
        // User info slots are numbered from 1, so list row i shows slot i + 1.
        listOf("Taro", "Tokyo", "taro@example.com", "0120").forEachIndexed { i, v -> RNSharedPreference.setUserInfo(app, i + 1, v) }
        val screen = launch(RNUserSettingsActivity::class.java).get()
        val list = screen.findViewById<ListView>(R.id.settings_list)
        assertEquals(listOf("Taro", "Tokyo", "taro@example.com", "0120"), (0..3).map { rowText(list, it, R.id.contents_txt) })

        // Rows 2 and 3 open the same edit dialog tag; the phone row uses the phone input type and
        // the mail row the normal one.
        for ((row, value) in listOf(2 to "hanako@example.com", 3 to "0312345678")) {
            list.clickRow(row)
            val edit = screen.dialog(RNDialogConstants.DIALOG_TAG_EDITTEXT_DIALOG2)!!
            val field = edit.find<EditText>(R.id.txt_edit_text)
            assertEquals(if (row == 3) RNDialogConstants.INPUT_TYPE_PHONE else RNDialogConstants.INPUT_TYPE_NOMAL, field.inputType)
            field.setText(value)
            // Pressing the dialog saves the value to the slot straight away, and the rebuilt row
            // shows the new value.
            edit.press()
            assertEquals(value, RNSharedPreference.getUserInfo(app, row + 1))
            assertEquals(value, rowText(list, row, R.id.contents_txt))
        }
    }

    @Test
    fun troubleshootingBrowserLoadsItsPageAndGoesBack() {
        val screen = launch(RNTroubleshootingBrowserActivity::class.java).get()
        val web = screen.findViewById<WebView>(R.id.browser)
        val shadow = shadowOf(web)
        assertEquals(app.getString(R.string.troubleshooting_url), shadow.lastLoadedUrl)
        val back = screen.findViewById<TextView>(R.id.navigationRightButton)
        // With only the start page in history, the back button stays gone. A second history entry
        // makes it visible with the back text, and clicking it calls goBack once.
        shadow.pushEntryToHistory(shadow.lastLoadedUrl)
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        assertEquals(View.GONE, back.visibility)
        shadow.pushEntryToHistory("http://127.0.0.1:18090/web/manual.html")
        shadow.webViewClient.onPageFinished(web, "http://127.0.0.1:18090/web/manual.html")
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals(app.getString(R.string.back), back.text)
        back.performClick()
        assertEquals(1, shadow.goBackInvocations)
    }

    @Test
    fun contactNameAndNumberAreSavedTogether() {
        val screen = launch(RNTroubleshootingContactActivity::class.java).get()
        for ((button, value) in listOf(R.id.name_setup_button to "Plumber", R.id.telephone_setup_button to "0123456789")) {
            screen.click(button)
            // The name and number buttons open dialogs under different tags.
            val edit = screen.dialog(if (button == R.id.name_setup_button) "TAG_CONTACT_DIALOG_NAME" else "TAG_CONTACT_DIALOG_NUMBER")!!
            edit.find<EditText>(R.id.txt_edit_text).setText(value)
            edit.press()
        }
        // The name and number are stored together as one comma-joined string, and a newly launched
        // screen reads both back from it.
        assertEquals("Plumber,0123456789", RNSharedPreference.getContactAddress(app))
        val again = launch(RNTroubleshootingContactActivity::class.java).get()
        assertEquals("Plumber", again.findViewById<TextView>(R.id.name_txt).text)
        assertEquals("0123456789", again.findViewById<TextView>(R.id.telephone_txt).text)
    }
}
