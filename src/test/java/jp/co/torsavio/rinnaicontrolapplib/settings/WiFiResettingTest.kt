/*
 * Drives the Wi-Fi resetting path from the settings menu through the module's settings page on
 * Robolectric, with a local module stub taking the submitted form. Before each test, a watching
 * top screen and the settings menu are launched, and the menu's first entry is clicked. Each test
 * then walks the remote-controller choice to a second connect screen and hands off to
 * settingPageSucceeds, which checks the page mode and URL, submits the form and returns the result
 * screen. returnsAfterWait then checks that, once 3000 ms of main-looper time has passed, every
 * screen of the flow is finishing while the top screen is not.
 */
package jp.co.torsavio.rinnaicontrolapplib.settings

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.*
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_TYPE_VALUE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.TYPE_WIFI_SETTING
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.*
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.follow
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.nextStarted
import jp.co.torsavio.rinnaicontrolapplib.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ModuleStub
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WiFiResettingTest {
    /**
     * The stub is started before each test and stopped after it; tests read back the SSID it
     * received through wlanSsid.
     */
    private val module = ModuleStub(true, "5678")
    /**
     * top is launched first so the flow has a screen below it; returnsAfterWait checks that this
     * screen is still alive at the end.
     */
    private lateinit var top: Activity
    private lateinit var menu: Activity

    @Before fun setUp() {
        module.start()
        top = launch(RNWatchingTopActivity::class.java).get()
        menu = launch(RNAppSettingsActivity::class.java).get()
        val list = menu.findViewById<ListView>(R.id.settings_list)
        // Clicking position 0 with a freshly built item view goes through the list's click
        // handling as a tap would; both tests expect the remote-controller selection screen next.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
    }

    @After fun tearDown() = module.stop()

    /** The module's settings page opens in Wi-Fi-setting mode; its form is sent and the result screen follows. */
    private fun settingPageSucceeds(from: Activity, result: Class<out Activity>): Activity {
        val wlan = follow(nextStarted(from))
        val web = wlan.get().findViewById<WebView>(R.id.wlanWebView)
        val shadow = shadowOf(web)
        // The default of -1 makes a missing mode extra fail the assertion rather than match by
        // chance.
        assertEquals(TYPE_WIFI_SETTING, wlan.get().intent.getIntExtra(KEY_TYPE_VALUE, -1))
        assertEquals(wlan.get().getString(R.string.wireless_lan_setting_url), shadow.lastLoadedUrl)
        // The shadow WebView does not run pages, so the client callbacks are invoked here as the
        // page would trigger them.
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        shadow.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/wlan/setting?ssid=home&key=secret")
        // The module call does not finish within the callback, so the test polls until the next
        // screen has been started before reading the stub.
        waitUntil { shadowOf(wlan.get()).peekNextStartedActivity() != null }
        assertEquals("home", module.wlanSsid())
        assertTrue(wlan.get().isFinishing)
        wlan.destroy()
        return wlan.get().go(result)
    }

    /** After the wait the flow pops its five screens, back to the screen that opened the settings. */
    private fun returnsAfterWait(vararg flow: Activity) {
        idle()
        // Nothing in the flow may be finishing before the delay, so the later check shows it was
        // the 3000 ms wait that closed them.
        assertFalse(flow.any { it.isFinishing })
        // Advances the main looper clock by 3000 ms so posts delayed up to that time run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(flow.all { it.isFinishing })
        assertFalse(top.isFinishing)
    }

    @Test
    fun normalRemoteControllerPath() {
        val select = menu.go(RNAppWifiSettingRemoteControllerSelectionActivity::class.java).apply { click(R.id.button_normal) }
        val wifi = select.go(RNAppWiFiSettingActivity::class.java).apply { click(R.id.button_yes) }
        val second = wifi.go(RNInitializeManualConnectSecondActivity::class.java).apply { click(R.id.button_next) }
        assertEquals(TYPE_WIFI_SETTING, second.intent.getIntExtra(KEY_TYPE_VALUE, -1))
        val success = settingPageSucceeds(second, RNInitializeWLANSettingSuccessActivity::class.java)
        success.click(R.id.navigationLeftButton)
        returnsAfterWait(success, second, wifi, select, menu)
    }

    @Test
    fun newRemoteControllerPathThroughTheConnectGuide() {
        val select = menu.go(RNAppWifiSettingRemoteControllerSelectionActivity::class.java).apply { click(R.id.button_new) }
        val guide = select.go(RNInitializeManualConnectGuideActivity::class.java).apply { click(R.id.button_next) }
        val second = guide.go(RNInitializeManualConnectSecondGuideActivity::class.java).apply { click(R.id.button_next) }
        assertEquals(TYPE_WIFI_SETTING, second.intent.getIntExtra(KEY_TYPE_VALUE, -1))
        val result = settingPageSucceeds(second, RNInitializeManualConnectResultGuideActivity::class.java)
        result.click(R.id.button_next2)
        returnsAfterWait(result, second, guide, select, menu)
    }
}
