package jp.co.torsavio.rinnaicontrolapplib

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import jp.co.torsavio.rinnaicontrolapplib.activity.RNSplashActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun splashGoesTo(): String {
        val splash = launch(RNSplashActivity::class.java).get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return nextStarted(splash).component!!.className
    }

    @Test
    fun freshLaunchOpensSetupDescription() {
        assertEquals(RNInitializeDescriptionActivity::class.java.name, splashGoesTo())
    }

    @Test
    fun launchAfterSetupOpensWatchingTop() {
        val app = RuntimeEnvironment.getApplication()
        RNSharedPreference.setIsInitialize(app, true)
        // The same version ran before: no migration resets the settings.
        RNSharedPreference.setAppVersionInfo(app, "9.3.0")
        assertEquals(RNWatchingTopActivity::class.java.name, splashGoesTo())
    }
}
