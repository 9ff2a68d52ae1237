/*
 * Drives the WLAN setting screen by calling its WebViewClient by hand, as the WebView would,
 * against a started module stub. setting launches the screen with type 0 and a given
 * remote-controller type. submit hands the client a GET URL aimed at the stub and returns the
 * intent of the screen that follows. sslError reports an untrusted certificate to the client with
 * a handler that records, in handled, whether the client proceeded or cancelled, and the tests
 * assert on that value after each SSL callback.
 */
package jp.co.torsavio.rinnaicontrolapplib.setup

import android.content.Intent
import android.net.ConnectivityManager
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.*
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_REMOTE_CONTROLLER_TYPE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_TYPE_VALUE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.TYPE_250
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.TYPE_DEFAULT
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.follow
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.network
import jp.co.torsavio.rinnaicontrolapplib.press
import jp.co.torsavio.rinnaicontrolapplib.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ModuleStub
import java.io.FileInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Duration

/** Setup job 3: the module's Wi-Fi settings page, driven the way the WebView drives its client. */
@RunWith(RobolectricTestRunner::class)
class WlanSettingTest {
    private val module = ModuleStub(true, "1234")
    /**
     * Keeps its initial value until the handler is called, so a test can tell "no decision yet"
     * from proceed or cancel.
     */
    private var handled = ""
    /**
     * Both calls are overridden, so no real connection is affected and the client's choice can be
     * asserted.
     */
    private val handler = object : SslErrorHandler() {
        override fun proceed() { handled = "proceed" }
        override fun cancel() { handled = "cancel" }
    }

    @Before
    fun start() {
        forgetDialogs()
        module.start()
    }

    @After
    fun stop() = module.stop()

    private fun setting(remote: Int) = launch(RNInitializeWLANSettingActivity::class.java,
        Intent().putExtra(KEY_TYPE_VALUE, 0).putExtra(KEY_REMOTE_CONTROLLER_TYPE, remote)).get()

    private fun web(a: RNInitializeWLANSettingActivity) = a.findViewById<WebView>(R.id.wlanWebView)

    /** The form as the page posts it, after the screen switched it to GET. */
    private fun submit(a: RNInitializeWLANSettingActivity, query: String, next: Class<*>): Intent {
        // The module's answer does not arrive within this call, so the next screen is awaited by
        // polling before lands checks its class.
        shadowOf(web(a)).webViewClient.shouldOverrideUrlLoading(web(a), "http://127.0.0.1:18080/wlan/setting?$query")
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return a.lands(next)
    }

    /**
     * Reports SSL_UNTRUSTED for the settings URL with the given certificate.
     */
    private fun sslError(a: RNInitializeWLANSettingActivity, cert: X509Certificate) =
        shadowOf(web(a)).webViewClient.onReceivedSslError(web(a), handler,
            SslError(SslError.SSL_UNTRUSTED, SslCertificate(cert), a.getString(R.string.wireless_lan_setting_url)))

    private fun moduleCert(): X509Certificate {
        // Loads the stub's PKCS12 store from a path relative to the working directory and takes
        // the certificate under the "module" alias; a missing file fails the test here.
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream("stubs/server/module.p12").use { ks.load(it, "stubpass".toCharArray()) }
        return ks.getCertificate("module") as X509Certificate
    }

    @Test
    fun settingsFormGoesToTheModuleAndOnToTheSuccessScreen() {
        val a = setting(TYPE_DEFAULT)
        assertEquals(a.getString(R.string.wireless_lan_setting_url), shadowOf(web(a)).lastLoadedUrl)
        // The stub's own certificate passes the screen's check against the bundled CA, so the
        // client proceeds without asking the user.
        sslError(a, moduleCert())
        assertEquals("proceed", handled)
        shadowOf(web(a)).webViewClient.onPageFinished(web(a), shadowOf(web(a)).lastLoadedUrl)
        // Once the page has finished loading, the WebView must be visible.
        assertEquals(View.VISIBLE, web(a).visibility)

        val next = submit(a, "ssid=home-ap&key=secret", RNInitializeWLANSettingSuccessActivity::class.java)
        assertEquals("home-ap", module.wlanSsid())
        // A successful submit finishes the setting screen; follow then brings up the success
        // screen from the returned intent.
        assertTrue(a.isFinishing)
        val success = follow(next).get()
        success.click(R.id.button_next2)
        // After the next tap, the main looper is advanced 3000 ms before the complete screen is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        success.lands(RNInitializeWLANCompleteActivity::class.java)
    }

    @Test
    fun remoteTypePicksTheResultGuideAndARefusalTheFailureScreen() {
        // With TYPE_250, success leads to the result guide, which keeps type 0.
        val guide = submit(setting(TYPE_250), "ssid=home-ap&key=secret", RNInitializeManualConnectResultGuideActivity::class.java)
        assertEquals(0, guide.getIntExtra(KEY_TYPE_VALUE, -1))

        val a = setting(TYPE_DEFAULT)
        // The stub refuses this form: the failure screen opens, the setting screen stays, and the
        // module keeps the SSID from the earlier submit.
        submit(a, "ssid=other&key=", RNInitializeWLANSettingFailedActivity::class.java)
        assertFalse(a.isFinishing)
        assertEquals("home-ap", module.wlanSsid())
    }

    @Test
    fun certificateNotFromTheBundledCaIsLeftToTheUser() {
        val a = setting(TYPE_DEFAULT)
        val der = moduleCert().encoded
        // Flipping the lowest bit of the last DER byte, inside the signature, keeps the
        // certificate parseable but invalidates its signature.
        der[der.size - 1] = (der[der.size - 1].toInt() xor 1).toByte() // a signature the CA never made
        sslError(a, CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate)
        // The client decides nothing on its own: it shows the SSL alert, and only the negative
        // button cancels.
        assertEquals("", handled)
        assertEquals(RNAlertDialog.TAG_WEBVIEW_SSL_ERROR_ALERT, a.dialog()?.tag)
        a.dialog()!!.press(R.id.btn_dialog_negative)
        assertEquals("cancel", handled)
    }

    @Test
    fun wifiLossAlertsAndLeavesTheScreen() {
        val a = setting(TYPE_DEFAULT)
        network(null)
        // Connectivity is set to none, then the broadcast is sent by hand so the screen's receiver
        // reacts.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(RNAlertDialog.TAG_WLAN_SETTING_CONNECT_ERROR, a.dialog()?.tag)
        a.dialog()!!.press()
        // Confirming the alert finishes the screen.
        assertTrue(a.isFinishing)
    }
}
