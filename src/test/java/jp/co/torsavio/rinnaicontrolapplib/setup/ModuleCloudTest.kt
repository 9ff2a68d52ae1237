/*
 * Tests device search and one-time-code registration against local module and cloud stubs. search
 * taps a button and keeps announcing as a module stub until a predicate holds; codeAuth launches
 * the code screen, enters a code and taps the right-hand button. The stubs and any sockets a test
 * opens are fields closed in stop after every test, and dialogs are cleared before each one. The
 * failure test runs one nested helper three times to check that each failing code shows the
 * standard alert and leaves the earlier stored settings unchanged.
 */
package jp.co.torsavio.rinnaicontrolapplib.setup

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeCodeAuthActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeCompleteGuideActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANCompleteActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.db.model.RNMQTTConnectionObject
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.press
import jp.co.torsavio.rinnaicontrolapplib.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.CloudStub
import stubs.ModuleStub
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Setup jobs 4 and 5: device search over the module's announcement, and the one-time code through module and cloud. */
@RunWith(RobolectricTestRunner::class)
class ModuleCloudTest {
    /**
     * Shared by all tests: only the code tests start it listening, while the search test uses it
     * just to announce.
     */
    private val module = ModuleStub(true, "4321")
    /**
     * Built around the module stub; isClient later checks the credentials the app stored.
     */
    private val cloud = CloudStub(module)
    /**
     * Sockets accepted by the silent server, kept open so the app's connection hangs until stop;
     * guarded by its own lock because the accept thread adds to it.
     */
    private val held = mutableListOf<Socket>()
    /**
     * Bound only by the timeout case; null otherwise, hence the safe call in stop.
     */
    private var silent: ServerSocket? = null

    @Before
    fun reset() = forgetDialogs()

    @After
    fun stop() {
        cloud.stop()
        module.stop()
        silent?.close()
        // Closing under the same lock the accept thread uses keeps the list from changing during
        // the loop.
        synchronized(held) { held.forEach { it.close() } }
    }

    /** Taps search on [a] and announces as [from] until the search ends (the task listens 3 s at a time). */
    private fun search(a: Activity, button: Int, from: ModuleStub?, done: () -> Boolean) {
        a.click(button)
        // n counts polls: announcing only on polls 0, 10, 20 and so on spaces the announcements
        // out while done is checked on every poll; with from null nothing is announced, so the
        // search can only fail.
        var n = 0
        waitUntil { if (n++ % 10 == 0) from?.announce(); done() }
    }

    /**
     * Returns the controller rather than the activity so a caller can pause it after the alert.
     */
    private fun codeAuth(code: String): ActivityController<RNInitializeCodeAuthActivity> {
        val c = launch(RNInitializeCodeAuthActivity::class.java)
        c.get().findViewById<EditText>(R.id.code_value).setText(code)
        c.get().click(R.id.navigationRightButton)
        return c
    }

    @Test
    fun announcementFromARegisteredModuleOpensCodeEntry() {
        val a = launch(RNInitializeWLANCompleteActivity::class.java).get()
        assertEquals(app.getString(R.string.next), a.findViewById<TextView>(R.id.navigationRightButton).text)
        search(a, R.id.navigationRightButton, module) { shadowOf(a).peekNextStartedActivity() != null }
        a.lands(RNInitializeCodeAuthActivity::class.java)
        // A registered module's announcement turns cloud use on and stores the sender's address,
        // loopback here because the stub announces locally.
        assertTrue(RNSharedPreference.isCloudEnable(app))
        assertEquals("127.0.0.1", RNSharedPreference.getModuleIpAddress(app))
    }

    @Test
    fun unregisteredOrSilentModuleShowsItsDialog() {
        val guide = launch(RNInitializeCompleteGuideActivity::class.java).get()
        // A stub built with false announces as unregistered; it is never started and only
        // announces, which brings the invalid-status dialog without enabling the cloud.
        search(guide, R.id.button_next, ModuleStub(false, "")) { guide.dialog() != null }
        assertEquals("TAG_MAIN_STATUS_INVALID", guide.dialog()?.tag)
        assertFalse(RNSharedPreference.isCloudEnable(app))
        guide.dialog()!!.press()

        val complete = launch(RNInitializeWLANCompleteActivity::class.java).get()
        // With null nothing is announced, so the search runs out and shows the search-failed
        // dialog.
        search(complete, R.id.navigationRightButton, null) { complete.dialog() != null }
        assertEquals("TAG_SEARCH_FAILED", complete.dialog()?.tag)
        // The elvis lets one assertion cover both screens: neither may have started another
        // activity.
        assertNull(shadowOf(guide).nextStartedActivity ?: shadowOf(complete).nextStartedActivity)
    }

    @Test
    fun oneTimePasswordRegistersThroughModuleAndCloudAndOpensWatching() {
        module.start()
        cloud.start()
        // Sets the same preferences a successful search leaves behind, as the first test shows.
        RNSharedPreference.setModuleIpAddress(app, "127.0.0.1")
        RNSharedPreference.setCloudEnable(app, true)
        val a = codeAuth("4321").get()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        a.lands(RNWatchingTopActivity::class.java)
        val info = RNSharedPreference.getConnectionInfo(app)
        // The stored client id and password must be accepted by the cloud stub, and the id must
        // match the first entry of the stored module info.
        assertTrue(cloud.isClient(info.clientID, info.clientPW))
        assertEquals(info.clientID, RNSharedPreference.getModuleInfo(app)!!.getJSONObject(0).getString("clientid"))
        assertTrue(RNSharedPreference.getIsInitialize(app))
    }

    @Test
    fun wrongCodeUnreachableCloudAndTimeoutAlertAndKeepTheEarlierSettings() {
        module.start()
        RNSharedPreference.setModuleIpAddress(app, "127.0.0.1")
        RNSharedPreference.setCloudEnable(app, true)
        // A known earlier client id lets each failure show that the stored connection info was not
        // overwritten.
        RNSharedPreference.setConnectionInfo(app, RNMQTTConnectionObject().apply { clientID = "earlier" })

        // minMillis is a lower bound on how long the alert takes to appear; 0 for failures that
        // may be immediate.
        fun fails(code: String, minMillis: Long = 0) {
            val t = System.currentTimeMillis()
            val c = codeAuth(code)
            val a = c.get()
            waitUntil { a.dialog() != null }
            assertTrue(System.currentTimeMillis() - t >= minMillis)
            assertEquals(RNAlertDialog.TAG_STANDARD_ALERT, a.dialog()?.tag)
            a.dialog()!!.press()
            assertTrue(a.isFinishing)
            c.pause()
            assertEquals("earlier", RNSharedPreference.getConnectionInfo(app).clientID)
            assertFalse(RNSharedPreference.getIsInitialize(app))
            assertTrue(RNSharedPreference.isCloudEnable(app))
        }
        fails("0000")
        fails("4321") // the cloud is not there
        // A module that takes the connection and never answers: the connection timer ends the wait.
        module.stop()
        // The module stub is stopped first so this socket can take the loopback port in its place.
        silent = ServerSocket().apply { bind(InetSocketAddress("127.0.0.1", 18443)) }
        // The daemon thread accepts every connection and keeps the socket without answering; when
        // stop closes the server socket, accept throws and runCatching ends the loop quietly.
        thread(isDaemon = true) { runCatching { while (true) { val s = silent!!.accept(); synchronized(held) { held += s } } } }
        // The alert must not come sooner than the connection_wait_time integer resource, read as
        // milliseconds.
        fails("4321", app.resources.getInteger(R.integer.connection_wait_time).toLong())
    }
}
