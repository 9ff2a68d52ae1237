package jp.co.torsavio.rinnaicontrolapplib.setup

import android.app.Activity
import android.app.Application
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
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.*
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_REMOTE_CONTROLLER_TYPE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.KEY_TYPE_VALUE
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeWLANSettingActivity.Companion.TYPE_250
import jp.co.torsavio.rinnaicontrolapplib.idle
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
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

    private fun markerOn(a: Activity, id: Int) =
        assertEquals(R.drawable.icon_pagemarker_on, shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId)

    private fun fling(a: Activity) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 300f)
            .forEachIndexed { i, (action, x) -> a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x, 100f, 0)) }
        idle()
    }

    @Test
    fun introGoesFromDescriptionThroughTermsToTheStartChoices() {
        network(ConnectivityManager.TYPE_WIFI)
        val desc = open(RNInitializeDescriptionActivity::class.java)
        assertEquals(app.getString(R.string.description_url), shadowOf(desc.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        click(desc, R.id.button_next)
        val terms = go(desc, RNInitializeTermsOfServiceActivity::class.java)
        assertEquals(Html.fromHtml(RNAppManager.getTermsHtml(app)).toString(), terms.findViewById<TextView>(R.id.terms_text).text.toString())
        assertTrue(RNSharedPreference.getIsCheckUpdateTerms(app))
        click(terms, R.id.button_yes)
        val start = go(terms, RNInitializeStartActivity::class.java)
        assertNull(dialogTag(start))
        markerOn(start, R.id.pageMaerker1)
        click(start, R.id.button_yes)
        val remote = go(start, RNInitializeCompleteRemoteControllerSelectionActivity::class.java)
        click(remote, R.id.button_normal)
        lands(remote, RNInitializeWLANCompleteActivity::class.java)
        click(remote, R.id.button_new)
        lands(remote, RNInitializeCompleteGuideActivity::class.java)
        click(start, R.id.button_no)
        go(start, RNInitializeWPSConfirmActivity::class.java)
        click(start, R.id.button_howTo)
        val howTo = shadowOf(app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, howTo.action)
        assertEquals(app.getString(R.string.initialize_description_url), howTo.dataString)
    }

    @Test
    fun offlineDescriptionAndStartWithoutWiFiAlert() {
        network(null)
        val desc = open(RNInitializeDescriptionActivity::class.java)
        assertEquals(RNAlertDialog.TAG_NETWORK_ERROR_ALERT, dialogTag(desc))
        assertNull(shadowOf(desc.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        answer(desc, true)
        assertNull(dialogTag(desc))

        network(ConnectivityManager.TYPE_MOBILE)
        val start = open(RNInitializeStartActivity::class.java)
        assertEquals(RNAlertDialog.TAG_WLAN_ERROR_ALERT, dialogTag(start))
        answer(start, true)
        // Wi-Fi is checked again on "yes": the alert again, and no step onward.
        click(start, R.id.button_yes)
        assertEquals(RNAlertDialog.TAG_WLAN_ERROR_ALERT, dialogTag(start))
        assertNull(shadowOf(start).nextStartedActivity)
    }

    @Test
    fun pathChoiceLeadsToConnectAndGuideScreensWithTheirTypes() {
        val wps = open(RNInitializeWPSConfirmActivity::class.java)
        markerOn(wps, R.id.pageMaerker2)
        click(wps, R.id.button_yes)
        val auto = go(wps, RNInitializeAutoRemoteControllerSelectionActivity::class.java)
        click(auto, R.id.button_normal)
        val autoConnect = go(auto, RNInitializeAutoConnectActivity::class.java)
        click(autoConnect, R.id.button_yes)
        lands(autoConnect, RNInitializeWLANCompleteActivity::class.java)
        click(auto, R.id.button_new)
        val autoGuide = go(auto, RNInitializeAutoConnectGuideActivity::class.java)
        markerOn(autoGuide, R.id.pageMaerker3)
        val scroll = autoGuide.findViewById<ScrollView>(R.id.scrollView_auto_connect)
        scroll.getChildAt(0).minimumHeight = 5000
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 320, 400)
        scroll.scrollTo(0, 1000)
        click(autoGuide, R.id.button_to_top)
        assertEquals(0, scroll.scrollY)
        click(autoGuide, R.id.button_next)
        go(autoGuide, RNInitializeCompleteGuideActivity::class.java)

        click(wps, R.id.button_no)
        val manual = go(wps, RNInitializeManualRemoteControllerSelectionActivity::class.java)
        click(manual, R.id.button_normal)
        val connect = go(manual, RNInitializeManualConnectActivity::class.java)
        click(connect, R.id.button_yes)
        val second = go(connect, RNInitializeManualConnectSecondActivity::class.java)
        click(second, R.id.button_next)
        var setting = lands(second, RNInitializeWLANSettingActivity::class.java)
        assertEquals(0, setting.getIntExtra(KEY_TYPE_VALUE, -1))
        assertFalse(setting.hasExtra(KEY_REMOTE_CONTROLLER_TYPE))

        click(manual, R.id.button_new)
        val guide = go(manual, RNInitializeManualConnectGuideActivity::class.java)
        click(guide, R.id.button_next)
        val secondGuide = go(guide, RNInitializeManualConnectSecondGuideActivity::class.java)
        assertEquals(0, secondGuide.intent.getIntExtra(KEY_TYPE_VALUE, -1))
        click(secondGuide, R.id.button_next)
        setting = lands(secondGuide, RNInitializeWLANSettingActivity::class.java)
        assertEquals(0, setting.getIntExtra(KEY_TYPE_VALUE, -1))
        assertEquals(TYPE_250, setting.getIntExtra(KEY_REMOTE_CONTROLLER_TYPE, -1))
    }

    @Test
    fun ecoInfoSavesAndRestoresTheFamilyChoiceAndCompletes() {
        val start = open(RNInitializeECOInfoStartActivity::class.java)
        click(start, R.id.button_next)
        val family = go(start, RNInitializeECOInfoFamilyStructureActivity::class.java)
        markerOn(family, R.id.pageMaerker9)
        val list = family.findViewById<ListView>(R.id.list_family)
        assertEquals(app.resources.getInteger(R.integer.initialize_family_structure_idx), list.checkedItemPosition)
        shadowOf(list).performItemClick(3)
        assertEquals(3, RNSharedPreference.getEcoInfoFamilyStructureIndex(app))
        val again = open(RNInitializeECOInfoFamilyStructureActivity::class.java)
        assertEquals(3, again.findViewById<ListView>(R.id.list_family).checkedItemPosition)

        val complete = open(RNInitializeECOInfoComplete::class.java)
        markerOn(complete, R.id.pageMaerker12)
        click(complete, R.id.button_yes)
        assertTrue(RNSharedPreference.getIsInitialize(app))
        complete.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(complete.isFinishing)
    }

    @Test
    fun swipeBackLeavesOrMovesOnAsTheBackKeyDoes() {
        val below = open(RNInitializeStartActivity::class.java)
        val wps = open(RNInitializeWPSConfirmActivity::class.java)
        fling(wps)
        assertTrue(wps.isFinishing)
        // Screens whose only way is forward move on instead.
        val success = open(RNInitializeWLANSettingSuccessActivity::class.java)
        fling(success)
        assertFalse(success.isFinishing)
        lands(success, RNInitializeWLANCompleteActivity::class.java)
        val result = open(RNInitializeManualConnectResultGuideActivity::class.java)
        fling(result)
        lands(result, RNInitializeCompleteGuideActivity::class.java)
        assertFalse(below.isFinishing)
    }

    @Test
    fun rightHandNextButtonShowsTheNextIcon() {
        // Its tap (search, code check) is run in ModuleCloudTest.
        val button = open(RNInitializeWLANCompleteActivity::class.java).findViewById<Button>(R.id.navigationRightButton)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(R.drawable.navigation_next_button, shadowOf(button.background).createdFromResId)
    }
}
