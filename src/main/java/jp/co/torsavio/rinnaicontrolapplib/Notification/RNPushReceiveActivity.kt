/*
 * Handles a launch intent by saving its optional "url" extra to shared preferences, then opening
 * the splash screen. It finishes itself right away, so it never stays on the back stack.
 */
package jp.co.torsavio.rinnaicontrolapplib.Notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import jp.co.torsavio.rinnaicontrolapplib.activity.RNSplashActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

class RNPushReceiveActivity : Activity() {

    companion object {
        val KEY_URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var url = intent.getStringExtra(KEY_URL)
        // When the extra is absent, no write happens, so any URL stored earlier is kept.
        if (url != null) {
            RNSharedPreference.setWatchingNotificationURL(applicationContext,url)
        }
        moveToNextScreen()
    }

    /**
     * スプラッシュ画面を開く
     */
    private fun moveToNextScreen() {
        val nextScreen = Intent(this, RNSplashActivity::class.java)

        startActivity(nextScreen)
        finish()
    }

}
