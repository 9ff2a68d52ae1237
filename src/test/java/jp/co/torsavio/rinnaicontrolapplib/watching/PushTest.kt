/*
 * Robolectric tests of the push path: RNPushReceiveActivity handling a tapped push,
 * RNNotificationService handling incoming messages and new tokens, and RNSplashActivity recording
 * which unit a notification concerns and rebuilding stored data when the saved app version
 * differs. Every test runs with the network off, set in @Before. Results are read back through the
 * app's default SharedPreferences and RNSharedPreference. Messages are built as RemoteMessage
 * bundles by receive, and splash launches from a notification by splashFromNotification.
 */
package jp.co.torsavio.rinnaicontrolapplib.watching

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import jp.co.torsavio.apps.TorsavioControlAppCloud.Notification.RNNotificationService
import jp.co.torsavio.rinnaicontrolapplib.Notification.RNPushReceiveActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.RNSplashActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.db.model.RNMQTTConnectionObject
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.network
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * The raw key KEY_WATCHING_NOTIFICATION_URL is read straight from the default preference file,
     * so RNPushReceiveActivity must store the URL there under exactly that key.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A title that the tests expect to map to status "noticeSub". The other title used below maps
     * to "noticeMain".
     */
    private val sub = "給湯器使用状況通知"

    @Before
    fun offline() {
        // Offline: the splash opens its next screen at once, and Firebase keeps its topic work queued.
        network(null)
    }

    /**
     * Builds the payload as it would arrive. A null title or body leaves that entry out, so
     * receive(null, null) gives a data-only message with no title.
     */
    private fun receive(title: String?, body: String?) {
        val b = Bundle()
        if (title != null) b.putString("title", title)
        if (body != null) {
            // The body goes under the notification-body key, with gcm.n.e set to "1", so
            // RemoteMessage treats the message as carrying a notification part.
            b.putString("gcm.n.body", body)
            b.putString("gcm.n.e", "1")
        }
        // A new service instance is created for each call, so anything a later check sees must
        // come from preferences or the NotificationManager, not from the service.
        Robolectric.buildService(RNNotificationService::class.java).create().get().onMessageReceived(RemoteMessage(b))
    }

    @Test
    fun pushOpenSavesUrlAndOpensSplash() {
        // The url extra is saved before the activity moves on to the splash screen and finishes
        // itself.
        val push = launch(RNPushReceiveActivity::class.java, Intent().putExtra("url", "/notice")).get()
        assertEquals("/notice", prefs.getString("KEY_WATCHING_NOTIFICATION_URL", null))
        push.lands(RNSplashActivity::class.java)
        assertTrue(push.isFinishing)
        // Without the extra, the URL saved earlier stays.
        launch(RNPushReceiveActivity::class.java)
        assertEquals("/notice", prefs.getString("KEY_WATCHING_NOTIFICATION_URL", null))
    }

    @Test
    fun messagePostsNotificationOpeningWatchingTopAndSavesStatusByTitle() {
        receive(sub, "お湯が使われました")
        val nm = app.getSystemService(NotificationManager::class.java)
        // The watching_notification channel must exist after the first message, so the service
        // creates it before posting.
        assertNotNull(nm.getNotificationChannel("watching_notification"))
        // The notification is posted under id 0.
        val n = shadowOf(nm).getNotification(0)
        assertEquals(sub, n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("お湯が使われました", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(RNWatchingTopActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        assertEquals("noticeSub", RNSharedPreference.getWatchingMainSubStatus(app))

        receive("給湯器からのお知らせ", "x")
        assertEquals("noticeMain", RNSharedPreference.getWatchingMainSubStatus(app))
        // The second message reuses id 0 and replaces the first, so only one notification is left.
        assertEquals(1, shadowOf(nm).allNotifications.size)

        // A data-only message without a title is still shown, as a main-unit notice.
        RNSharedPreference.setWatchingMainSubStatus(app, "noticeSub")
        receive(null, null)
        assertEquals("noticeMain", RNSharedPreference.getWatchingMainSubStatus(app))
        // With no body there is no text extra at all, not an empty one.
        assertNull(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))
    }

    @Test
    fun newTokenIsSavedAndTopicSubscriptionAsked() {
        // What Firebase's init provider does on a phone from the google-services values.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef")
                .setApiKey("AIzaSyA-test-key-000000000000000000000")
                .setProjectId("watching-test")
                .setGcmSenderId("123456789012")
                .build())
        // The service must both save the token and ask Firebase to subscribe.
        Robolectric.buildService(RNNotificationService::class.java).create().get().onNewToken("token01")
        assertEquals("token01", RNSharedPreference.getFirebaseToken(app))
        val topics = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        // The check reads Firebase's own preference file, not the app's: an S! entry for
        // friendly_engage must appear in the topic queue.
        waitUntil { topics.getString("topic_operation_queue", "")!!.contains("S!friendly_engage") }
    }

    /**
     * With a title, the intent looks like a tapped notification carrying it. Without one, it
     * carries url "/" instead, so the splash still sees a notification launch but with no title.
     */
    private fun splashFromNotification(title: String?) {
        val i = Intent()
        if (title != null) i.putExtra("title", title) else i.putExtra("url", "/")
        launch(RNSplashActivity::class.java, i)
    }

    @Test
    fun splashFromNotificationSavesStatusByTitle() {
        splashFromNotification(sub)
        assertEquals("noticeSub", RNSharedPreference.getWatchingMainSubStatus(app))
        splashFromNotification("給湯器からのお知らせ")
        assertEquals("noticeMain", RNSharedPreference.getWatchingMainSubStatus(app))
        splashFromNotification(null)
        // No title gives "other".
        assertEquals("other", RNSharedPreference.getWatchingMainSubStatus(app))
    }

    /**
     * Simulates an install of an earlier version: the app is initialized, the cloud flag is set as
     * asked, the saved version is "9.2.0" and there is a token that must survive the migration.
     */
    private fun setUpBefore(cloud: Boolean) {
        RNSharedPreference.setIsInitialize(app, true)
        RNSharedPreference.setCloudEnable(app, cloud)
        RNSharedPreference.setAppVersionInfo(app, "9.2.0")
        RNSharedPreference.setFirebaseToken(app, "token01")
    }

    @Test
    fun versionChangeInLocalModeClearsDatabaseAndSettings() {
        setUpBefore(false)
        val db = app.getDatabasePath("enl.db")
        db.parentFile!!.mkdirs()
        // A placeholder enl.db is written so that its deletion can be seen.
        db.writeText("db")
        splashFromNotification(sub)
        assertFalse(db.exists())
        assertFalse(RNSharedPreference.getIsInitialize(app))
        // The status is empty even though the intent carried the sub title, so the local reset
        // clears the title-based status.
        assertEquals("", RNSharedPreference.getWatchingMainSubStatus(app))
        assertEquals("token01", RNSharedPreference.getFirebaseToken(app))
        // The token is kept while the database and the initialize flag are reset, and the saved
        // version becomes "9.3.0".
        assertEquals("9.3.0", RNSharedPreference.getAppVersionInfo(app))
    }

    @Test
    fun versionChangeInCloudModeResavesModules() {
        setUpBefore(true)
        // The main unit's and sub unit's client IDs and passwords become the two module entries.
        RNSharedPreference.setConnectionInfo(app, RNMQTTConnectionObject().apply {
            clientID = "main01"; clientPW = "pw01"; sub1ClientID = "sub01"; sub1ClientPW = "pw02"
        })
        RNSharedPreference.setCloudOneTimePassword(app, "otp01")
        splashFromNotification(sub)
        // In cloud mode the status becomes "update" instead of the title's status.
        assertEquals("update", RNSharedPreference.getWatchingMainSubStatus(app))
        val modules = RNSharedPreference.getModuleInfo(app)!!
        assertEquals(2, modules.length())
        assertEquals("main01", modules.getJSONObject(0).getString("clientid"))
        assertEquals("otp01", modules.getJSONObject(0).getString("mqttcode"))
        assertEquals("token01", modules.getJSONObject(0).getString("firebaseid"))
        assertEquals("sub01", modules.getJSONObject(1).getString("clientid"))
        assertEquals("", modules.getJSONObject(1).getString("mqttcode"))
        assertEquals("9.3.0", RNSharedPreference.getAppVersionInfo(app))
    }
}
