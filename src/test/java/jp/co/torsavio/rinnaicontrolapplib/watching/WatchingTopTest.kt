package jp.co.torsavio.rinnaicontrolapplib.watching

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.WebView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeStartActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNAppSettingsActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNUpdateTermsOfServiceActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.network
import jp.co.torsavio.rinnaicontrolapplib.nextStarted
import jp.co.torsavio.rinnaicontrolapplib.press
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WatchingTopTest {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        forgetDialogs()
        // The terms are marked confirmed before each test, so the update-terms alert appears only
        // in the test that clears this flag.
        RNSharedPreference.setIsCheckUpdateTerms(app, true)
    }

    private fun web(a: Activity) = a.findViewById<WebView>(R.id.browser)

    /**
     * The last URL passed to loadUrl, or null when nothing has been loaded yet.
     */
    private fun loaded(a: Activity) = shadowOf(web(a)).lastLoadedUrl

    private fun cloudTop(): RNWatchingTopActivity {
        RNSharedPreference.setCloudEnable(app, true)
        return launch(RNWatchingTopActivity::class.java).get()
    }

    /** Lets the page open [url], as the WebView does; the page's last answer is cleared first. */
    private fun bridge(a: Activity, url: String): Boolean {
        // Resets lastLoadedUrl, so a method that sends no answer leaves "about:blank" (see
        // openInBrowser below) rather than an older answer.
        web(a).loadUrl("about:blank")
        // True means the client handled the URL and the WebView does not load it.
        return shadowOf(web(a)).webViewClient.shouldOverrideUrlLoading(web(a), url)
    }

    /** Calls a bridge method and returns the answer sent back to the page. */
    private fun call(a: Activity, method: String, params: String): String {
        bridge(a, "app-api://webviewTonative({\"methodname\":\"$method\",\"params\":$params})")
        // Strips the call wrapper. For example,
        // javascript:nativeTowebview({"methodname":"error","params":{}}) gives
        // {"methodname":"error","params":{}}. With no answer it returns "about:blank" unchanged.
        return loaded(a).removePrefix("javascript:nativeTowebview(").removeSuffix(")")
    }

    /**
     * Throws a JSONException if the page got no JSON answer.
     */
    private fun answer(a: Activity, method: String, params: String) = JSONObject(call(a, method, params))

    @Test
    fun cloudLoadsWatchingUrlWithSavedBackUrlThenClearsIt() {
        RNSharedPreference.setWatchingBackURL(app, "initsetting-item-search")
        val top = cloudTop()
        // The saved back URL is appended to the watching base URL.
        assertEquals("http://127.0.0.1:18090/watching/initsetting-item-search", loaded(top))
        // It is then cleared, so the next visit starts at the top.
        assertEquals("", RNSharedPreference.getWatchingBackURL(app))
    }

    @Test
    fun localLoadsShippedPageAfterRefreshScreen() {
        val c = launch(RNWatchingTopActivity::class.java)
        // In local mode (cloud flag not set), nothing loads until the main looper has run for 2 s.
        assertNull(loaded(c.get()))
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals("file:///android_asset/enl/watching/index.html", loaded(c.get()))

        // Later visits load at once, at the back URL the page saved.
        RNSharedPreference.setWatchingBackURL(app, "/graph")
        c.pause().resume()
        // "/graph" becomes graph.html under the shipped folder: the leading slash is dropped and
        // .html is added.
        assertEquals("file:///android_asset/enl/watching/graph.html", loaded(c.get()))
    }

    @Test
    fun offlineShowsNetworkErrorAlert() {
        network(null)
        val top = cloudTop()
        // With no network nothing is loaded.
        assertNull(loaded(top))
        top.dialog(RNAlertDialog.TAG_NETWORK_ERROR_ALERT)!!.press()
        // Pressing the alert's button dismisses it.
        assertNull(top.fragmentManager.findFragmentByTag(RNAlertDialog.TAG_NETWORK_ERROR_ALERT))
    }

    @Test
    fun unconfirmedTermsAlertOpensUpdatedTermsWhichConfirmAndReturn() {
        RNSharedPreference.setIsCheckUpdateTerms(app, false)
        val top = cloudTop()
        top.dialog(RNAlertDialog.TAG_UPDATE_TERMS)!!.press()
        val terms = top.go(RNUpdateTermsOfServiceActivity::class.java)
        terms.click(R.id.button_yes)
        assertTrue(RNSharedPreference.getIsCheckUpdateTerms(app))
        // The "yes" button saves confirmation and closes the terms screen.
        assertTrue(terms.isFinishing)
    }

    @Test
    fun telLinkAsksThenDials() {
        val top = cloudTop()
        assertTrue(bridge(top, "tel:0312345678"))
        // The tel: link is intercepted, and nothing starts until the alert is confirmed.
        assertNull(shadowOf(top).peekNextStartedActivity())
        top.dialog(RNAlertDialog.TAG_CALL_PHONE)!!.press()
        val dial = nextStarted(top)
        // A dial intent with the same tel: URI is opened.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0312345678", dial.dataString)
    }

    @Test
    fun bridgeOpensSettingsBrowserAndSetupAndAnswersErrors() {
        val top = cloudTop()
        // Method "blank" with id 10 echoes the method name, opens the settings screen and saves
        // backurl.
        assertEquals("blank", answer(top, "blank", "{\"id\":10,\"backurl\":\"/index\"}").getString("methodname"))
        top.lands(RNAppSettingsActivity::class.java)
        assertEquals("/index", RNSharedPreference.getWatchingBackURL(app))
        // An unknown id (99) answers "error" and starts nothing.
        assertEquals("error", answer(top, "blank", "{\"id\":99,\"backurl\":\"/index\"}").getString("methodname"))
        assertNull(shadowOf(top).peekNextStartedActivity())

        // openInBrowser sends no answer, so the page still shows about:blank.
        assertEquals("about:blank", call(top, "openInBrowser", "{\"url\":\"http://127.0.0.1:18090/web/manual.html\",\"backurl\":\"/graph\"}"))
        val browser = nextStarted(top)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://127.0.0.1:18090/web/manual.html", browser.dataString)
        // It opens a view intent for the URL and saves backurl.
        assertEquals("/graph", RNSharedPreference.getWatchingBackURL(app))

        // startAddHouse answers result "0" and opens initial setup.
        assertEquals("0", answer(top, "startAddHouse", "{}").getString("result"))
        top.lands(RNInitializeStartActivity::class.java)

        // An unknown method and a call without a method name get the same error answer with empty
        // params.
        val error = "javascript:nativeTowebview({\"methodname\":\"error\",\"params\":{}})"
        assertTrue(bridge(top, "app-api://webviewTonative({\"methodname\":\"noSuchMethod\",\"params\":{}})"))
        assertEquals(error, loaded(top))
        // JSON without the method name
        assertTrue(bridge(top, "app-api://webviewTonative({\"params\":{}})"))
        assertEquals(error, loaded(top))
    }

    @Test
    fun bridgeReadsAndSavesNativeData() {
        RNSharedPreference.setModuleInfo(app, "main01", "key01", "otp", "")
        RNSharedPreference.setModuleInfo(app, "sub01", "key02", "", "")
        RNSharedPreference.setWatchingMainSubStatus(app, "noticeSub")
        RNSharedPreference.setClientId_API(app, "dev01")
        RNSharedPreference.setClientAPIKey(app, "devkey")
        val top = cloudTop()

        val modules = JSONArray(call(top, "getNativeInfo", "{}"))
        assertEquals("main01", modules.getJSONObject(0).getString("clientid"))
        // Each module entry reports notificationonoff "1".
        assertEquals("1", modules.getJSONObject(0).getString("notificationonoff"))
        assertEquals("deleteHome", answer(top, "deleteHome", "{\"target\":\"main01\"}").getString("methodname"))
        // Deleting main01 leaves sub01 as the first entry. The target "all" then empties the list
        // to [].
        assertEquals("sub01", JSONArray(call(top, "getNativeInfo", "{}")).getJSONObject(0).getString("clientid"))
        call(top, "deleteHome", "{\"target\":\"all\"}")
        assertEquals("[]", call(top, "getNativeInfo", "{}"))

        assertEquals("noticeSub", answer(top, "mainsub", "{}").getJSONObject("params").getString("result"))
        // mainsub returns the saved status once and then resets it, so the second call gives
        // "other".
        assertEquals("other", answer(top, "mainsub", "{}").getJSONObject("params").getString("result"))

        // The name arrives percent-encoded and is stored decoded in user info slot 1.
        assertEquals("0", answer(top, "setGuideContact", "{\"name\":\"%E5%B1%B1%E7%94%B0\",\"telnum\":\"0312345678\"}").getString("result"))
        assertEquals("山田", RNSharedPreference.getUserInfo(app, 1))
        val contact = answer(top, "getGuideContact", "{}").getJSONObject("params")
        // getGuideContact returns the name percent-encoded again.
        assertEquals("%E5%B1%B1%E7%94%B0", contact.getString("name"))
        assertEquals("0312345678", contact.getString("telnum"))

        assertEquals("0", answer(top, "setClientIdPw", "{\"clientid\":\"auth01\",\"password\":\"pw01\"}").getString("result"))
        // setClientIdPw writes auth_clientid and auth_password into the default preference file.
        assertEquals("auth01", prefs.getString("auth_clientid", null))
        assertEquals("pw01", prefs.getString("auth_password", null))

        val device = answer(top, "getNativeDeviceInfo", "{}").getJSONObject("params")
        // The API client ID and key come back as deviceclientid and deviceclientpw.
        assertEquals("dev01", device.getString("deviceclientid"))
        assertEquals("devkey", device.getString("deviceclientpw"))
    }
}
