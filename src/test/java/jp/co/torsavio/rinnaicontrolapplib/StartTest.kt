/*
 * Launches the splash screen under Robolectric and checks which screen it opens next. A fresh
 * install opens the setup description. After setup is marked done with a matching version, it
 * opens the watching top screen.
 */
package jp.co.torsavio.rinnaicontrolapplib

import jp.co.torsavio.rinnaicontrolapplib.activity.RNSplashActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun splashGoesTo(cls: Class<*>) {
        val splash = launch(RNSplashActivity::class.java).get()
        // The splash decides on a background task, so the main looper runs until it has started
        // the next screen.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        splash.lands(cls)
    }

    @Test
    fun freshLaunchOpensSetupDescription() {
        splashGoesTo(RNInitializeDescriptionActivity::class.java)
    }

    @Test
    fun launchAfterSetupOpensWatchingTop() {
        // With the initialize flag set, the splash skips setup.
        RNSharedPreference.setIsInitialize(app, true)
        // The same version ran before: no migration resets the settings.
        RNSharedPreference.setAppVersionInfo(app, "9.3.0")
        splashGoesTo(RNWatchingTopActivity::class.java)
    }
}
