/*
 * Walks the setup screens that run without module or cloud on Robolectric, asserting which screen
 * each button leads to, which extras it carries, and which alert appears for the network state set
 * through network. Two helpers support this: markerOn checks a page marker's drawable, and fling
 * dispatches a synthetic horizontal swipe. Dialog state is cleared before every test. Preferences
 * written by one screen are read back through RNSharedPreference or by launching the screen again.
 */
package jp.co.torsavio.rinnaicontrolapplib.setup

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.text.Html
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.*
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_REMOTE_CONTROLLER_TYPE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_TYPE_VALUE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.TYPE_250
import jp.co.torsavio.rinnaicontrolapplib.app
import jp.co.torsavio.rinnaicontrolapplib.click
import jp.co.torsavio.rinnaicontrolapplib.dialog
import jp.co.torsavio.rinnaicontrolapplib.forgetDialogs
import jp.co.torsavio.rinnaicontrolapplib.go
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.lands
import jp.co.torsavio.rinnaicontrolapplib.launch
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.network
import jp.co.torsavio.rinnaicontrolapplib.press
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Setup jobs 1, 2, 6 and 7: the screens that need neither the module nor the cloud. */
@RunWith(RobolectricTestRunner::class)
class SetupScreensTest {

    @Before
    fun reset() = forgetDialogs()

    /**
     * Compares the resource id the ImageView's drawable was created from, so a screen passes only
     * if that marker shows the "on" icon.
     */
    private fun markerOn(a: Activity, id: Int) =
        assertEquals(R.drawable.icon_pagemarker_on, shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId)

    /**
     * The three events share down time t and are 10 ms apart, moving x from 10 to 150 to 300 at y
     * 100: a rightward swipe of 290 px in 20 ms. idle then runs whatever the swipe posted.
     */
    private fun fling(a: Activity) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 300f)
            .forEachIndexed { i, (action, x) -> a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x, 100f, 0)) }
        idle()
    }

    @Test
    fun introGoesFromDescriptionThroughTermsToTheStartChoices() {
        // Wi-Fi is set first; the offline test shows that without a network the description screen
        // alerts and loads nothing.
        network(ConnectivityManager.TYPE_WIFI)
        val desc = launch(RNInitializeDescriptionActivity::class.java).get()
        assertEquals(app.getString(R.string.description_url), shadowOf(desc.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        desc.click(R.id.button_next)
        val terms = desc.go(RNInitializeTermsOfServiceActivity::class.java)
        // The terms text must equal the HTML from getTermsHtml rendered as plain text.
        assertEquals(Html.fromHtml(RNAppManager.getTermsHtml(app)).toString(), terms.findViewById<TextView>(R.id.terms_text).text.toString())
        // By this point, with the terms screen open, the terms-update-check flag must be set.
        assertTrue(RNSharedPreference.getIsCheckUpdateTerms(app))
        terms.click(R.id.button_yes)
        val start = terms.go(RNInitializeStartActivity::class.java)
        // With Wi-Fi connected, the start screen shows no Wi-Fi alert.
        assertNull(start.dialog())
        markerOn(start, R.id.pageMaerker1)
        start.click(R.id.button_yes)
        val remote = start.go(RNInitializeCompleteRemoteControllerSelectionActivity::class.java)
        // The same selection screen serves both choices: normal leads to the WLAN complete screen,
        // new to the complete guide.
        remote.click(R.id.button_normal)
        remote.lands(RNInitializeWLANCompleteActivity::class.java)
        remote.click(R.id.button_new)
        remote.lands(RNInitializeCompleteGuideActivity::class.java)
        // Back on the start screen, "no" leads to WPS confirmation and the how-to button opens a
        // web page.
        start.click(R.id.button_no)
        start.go(RNInitializeWPSConfirmActivity::class.java)
        start.click(R.id.button_howTo)
        // The how-to intent is read from the application's started queue rather than the
        // activity's.
        val howTo = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, howTo.action)
        assertEquals(app.getString(R.string.initialize_description_url), howTo.dataString)
    }

    @Test
    fun offlineDescriptionAndStartWithoutWiFiAlert() {
        network(null)
        val desc = launch(RNInitializeDescriptionActivity::class.java).get()
        // Without a network, the description screen alerts at once and leaves the WebView
        // unloaded.
        assertEquals(RNAlertDialog.TAG_NETWORK_ERROR_ALERT, desc.dialog()?.tag)
        assertNull(shadowOf(desc.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        desc.dialog()!!.press()
        assertNull(desc.dialog())

        // Mobile data still counts as no Wi-Fi for the start screen.
        network(ConnectivityManager.TYPE_MOBILE)
        val start = launch(RNInitializeStartActivity::class.java).get()
        assertEquals(RNAlertDialog.TAG_WLAN_ERROR_ALERT, start.dialog()?.tag)
        start.dialog()!!.press()
        // Wi-Fi is checked again on "yes": the alert again, and no step onward.
        start.click(R.id.button_yes)
        assertEquals(RNAlertDialog.TAG_WLAN_ERROR_ALERT, start.dialog()?.tag)
        assertNull(shadowOf(start).nextStartedActivity)
    }

    @Test
    fun pathChoiceLeadsToConnectAndGuideScreensWithTheirTypes() {
        val wps = launch(RNInitializeWPSConfirmActivity::class.java).get()
        markerOn(wps, R.id.pageMaerker2)
        wps.click(R.id.button_yes)
        val auto = wps.go(RNInitializeAutoRemoteControllerSelectionActivity::class.java)
        auto.click(R.id.button_normal)
        val autoConnect = auto.go(RNInitializeAutoConnectActivity::class.java)
        autoConnect.click(R.id.button_yes)
        autoConnect.lands(RNInitializeWLANCompleteActivity::class.java)
        auto.click(R.id.button_new)
        val autoGuide = auto.go(RNInitializeAutoConnectGuideActivity::class.java)
        markerOn(autoGuide, R.id.pageMaerker3)
        val scroll = autoGuide.findViewById<ScrollView>(R.id.scrollView_auto_connect)
        // A 5000 px minimum height on the content inside a 320 x 400 viewport gives the ScrollView
        // room to scroll; the explicit measure and layout give it real sizes so scrollTo(0, 1000)
        // is not clamped to 0, and the to-top button must bring scrollY back to 0.
        scroll.getChildAt(0).minimumHeight = 5000
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 320, 400)
        scroll.scrollTo(0, 1000)
        autoGuide.click(R.id.button_to_top)
        assertEquals(0, scroll.scrollY)
        autoGuide.click(R.id.button_next)
        autoGuide.go(RNInitializeCompleteGuideActivity::class.java)

        wps.click(R.id.button_no)
        val manual = wps.go(RNInitializeManualRemoteControllerSelectionActivity::class.java)
        manual.click(R.id.button_normal)
        val connect = manual.go(RNInitializeManualConnectActivity::class.java)
        connect.click(R.id.button_yes)
        val second = connect.go(RNInitializeManualConnectSecondActivity::class.java)
        second.click(R.id.button_next)
        var setting = second.lands(RNInitializeWLANSettingActivity::class.java)
        // The manual normal path sends type 0 and no remote-controller extra at all.
        assertEquals(0, setting.getIntExtra(KEY_TYPE_VALUE, -1))
        assertFalse(setting.hasExtra(KEY_REMOTE_CONTROLLER_TYPE))

        manual.click(R.id.button_new)
        val guide = manual.go(RNInitializeManualConnectGuideActivity::class.java)
        guide.click(R.id.button_next)
        val secondGuide = guide.go(RNInitializeManualConnectSecondGuideActivity::class.java)
        // The guide path already carries type 0 on the second guide screen, and the setting screen
        // additionally receives TYPE_250 as the remote-controller type.
        assertEquals(0, secondGuide.intent.getIntExtra(KEY_TYPE_VALUE, -1))
        secondGuide.click(R.id.button_next)
        setting = secondGuide.lands(RNInitializeWLANSettingActivity::class.java)
        assertEquals(0, setting.getIntExtra(KEY_TYPE_VALUE, -1))
        assertEquals(TYPE_250, setting.getIntExtra(KEY_REMOTE_CONTROLLER_TYPE, -1))
    }

    @Test
    fun ecoInfoSavesAndRestoresTheFamilyChoiceAndCompletes() {
        val start = launch(RNInitializeECOInfoStartActivity::class.java).get()
        start.click(R.id.button_next)
        val family = start.go(RNInitializeECOInfoFamilyStructureActivity::class.java)
        markerOn(family, R.id.pageMaerker9)
        val list = family.findViewById<ListView>(R.id.list_family)
        // The row checked by default comes from the initialize_family_structure_idx integer
        // resource.
        assertEquals(app.resources.getInteger(R.integer.initialize_family_structure_idx), list.checkedItemPosition)
        // Clicking row 3 saves index 3 at once; a fresh launch restores it as the checked row.
        shadowOf(list).performItemClick(3)
        assertEquals(3, RNSharedPreference.getEcoInfoFamilyStructureIndex(app))
        val again = launch(RNInitializeECOInfoFamilyStructureActivity::class.java).get()
        assertEquals(3, again.findViewById<ListView>(R.id.list_family).checkedItemPosition)

        val complete = launch(RNInitializeECOInfoComplete::class.java).get()
        markerOn(complete, R.id.pageMaerker12)
        complete.click(R.id.button_yes)
        // The "yes" button marks initialization done, opens the watching top screen and sets the
        // application's clearStackFlag.
        assertTrue(RNSharedPreference.getIsInitialize(app))
        complete.lands(RNWatchingTopActivity::class.java)
        assertTrue(complete.rnApplication.clearStackFlag)
        // A back key-up is ignored here: the complete screen does not finish.
        complete.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(complete.isFinishing)
    }

    @Test
    fun swipeBackOnAForwardOnlyScreenMovesOn() {
        // The plain swipe-back (leave the screen) is run in BaseScreenTest. Swiping needs a screen below.
        launch(RNInitializeStartActivity::class.java)
        val result = launch(RNInitializeManualConnectResultGuideActivity::class.java).get()
        // On this screen a swipe-back does not finish it; it starts the complete guide instead.
        fling(result)
        assertFalse(result.isFinishing)
        result.lands(RNInitializeCompleteGuideActivity::class.java)
    }

    @Test
    fun rightHandNextButtonShowsTheNextIcon() {
        // Its tap (search, code check) is run in ModuleCloudTest.
        val button = launch(RNInitializeWLANCompleteActivity::class.java).get().findViewById<Button>(R.id.navigationRightButton)
        assertEquals(View.VISIBLE, button.visibility)
        // The button's background must be created from the navigation_next_button drawable.
        assertEquals(R.drawable.navigation_next_button, shadowOf(button.background).createdFromResId)
    }
}
