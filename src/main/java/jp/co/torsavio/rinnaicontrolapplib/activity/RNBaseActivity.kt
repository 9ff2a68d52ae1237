/*
 * Supplies a shared Activity base that keeps each screen on RNApplication's own activity stack,
 * ties Wi-Fi and MQTT receivers to the resume/pause cycle, and offers helpers for navigation bar
 * buttons, screen transitions and full-screen overlays. Screens start one another through the
 * pushActivity family, which sets RNApplication.clearStackFlag before startActivity so the new
 * screen's onCreate can clear the stack before adding itself. Sending and refresh overlays are
 * stacked over the content, and while either exists dispatchTouchEvent cancels every touch. Other
 * touches pass through dispatchTouchEvent, which either drives a slide-out drawer when
 * isDisplayDrawerMenu is true or feeds a rightward fling detector that pops the screen. Dialog
 * button callbacks dismiss known alert tags and resolve a stored WebView SSL error handler.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.SslErrorHandler
import android.widget.AbsListView
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.CustomDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.DrawerMenuAdapter
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.DrawerMenuData
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.RNContentLayout
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNAppSettingsActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.application.RNApplication
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.MQTTMessageReceiver
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.manager.WiFiStateReceiver
import jp.co.torsavio.rinnaicontrolapplib.task.RNDataFormatTask

/**
 * ベースとなるアクティビティ<br>
 */
open class RNBaseActivity : Activity(), CustomDialogFragment.DialogFragmentEventListener {

    companion object {
        /**
         * Length of the drawer open and close slide, in milliseconds, passed to
         * TranslateAnimation.duration.
         */
        private val DRAWER_MENU_ANIMATION_TIME =  200
        /**
         * Minimum horizontal fling speed for a back swipe, in pixels per second as GestureDetector
         * reports it; only a positive (left to right) velocityX can exceed it.
         */
        private val SWIPE_BACK_VALOCITY_X =  2500
        private val SWIPE_REFRESH_ID = R.id.swipe_refresh_layout
    }

    private val TAG = "RNBaseActivity"

    /**
     * True from the moment an open animation starts until a close animation starts; it is set
     * before the slide ends, so it tells the target state, not the position on screen.
     */
    protected var mIsDrawerOpen = false
    /**
     * Set when a drag or animation of the drawer begins and cleared again by drawerComplete.
     */
    private var mIsDrawerAnimation = false
    /**
     * Cleared by every push to another screen and set back to true on the next onResume.
     */
    private var mIsActivityActive = false
    private var mIsUpdateDevice = false
    /**
     * True while a touch that began inside the open drawer's width is passed to the drawer's own
     * views; reset on ACTION_UP or ACTION_CANCEL.
     */
    private var mIsDrawerTouch = false
    /**
     * True once dispatchTouchEvent has handed the current gesture to the drawer drag, so later
     * events go straight to mMenuGestureDetector; reset when the finger lifts.
     */
    private var mIsStartTouch = false
    /**
     * Menu row last tapped in the drawer; the close animation's end reads it to decide whether to
     * navigate.
     */
    private var mSelectedDrawerMenu: DrawerMenuData? = null

    private var mSwipeRefreshView: SwipeRefreshLayout? = null

    /**
     * Wrapper that holds the screen's layout when the drawer is used; its translationX is how far
     * the drawer is open.
     */
    private var mContentView: RNContentLayout? = null
    private var mDrawerView: RNContentLayout? = null
    /**
     * Layer added above the content in setContentView; its touch handling is switched on only
     * while the drawer is fully open.
     */
    private var mDrawerOverView: RNContentLayout? = null

    /**
     * Shared by displayRefreshView and displayCloudRefreshView, so only one of the two overlays
     * exists at a time; non-null means touches are blocked.
     */
    protected var mRefreshView: RNContentLayout? = null
    /**
     * Loading overlay from displaySendingView; while it is non-null, dispatchTouchEvent cancels
     * all touches.
     */
    protected var mSendingView: RNContentLayout? = null

    /**
     * Set to true by either outcome of RNDataFormatTask through mDataFormatTaskCallback.
     */
    protected var mIsFormat = false

    /** 戻る操作用のジェスチャー検知  */
    protected var mBackGestureDetector: GestureDetector? = null
    /** メニュー用のジェスチャー検知  */
    protected var mMenuGestureDetector: GestureDetector? = null

    /** ドロワーメニュー用の移動数値  */
    private var mDrawerX: Int = 0
    /** リフレッシュ画面のタイマー用ハンドラー  */
    private val mRefreshHandler = Handler()
    /** 戻る操作やメニュー操作の処理を投稿するハンドラー  */
    private val mBackHandler = Handler()

    /**
     * WebView SSL error callback kept between showWebViewSSLErrorDialog and the user's answer,
     * then set back to null so it is resolved once.
     */
    private var mSslErrorHandler: SslErrorHandler? = null

    /** WIFi受信処理  */
    protected var mWiFiStateReceiver = WiFiStateReceiver()
    /**
     * Registered on resume only when cloud use is enabled, and unregistered on pause and on
     * destroy.
     */
    protected var mMQTTMessageReceiver = MQTTMessageReceiver()

    /**
     * Casts the Application object, so the app must run with RNApplication as its application
     * class or this throws ClassCastException.
     */
    val rnApplication: RNApplication
        get() = application as RNApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rnApplication = this.rnApplication

        // The flag comes from the previous screen's pushActivity call. Clearing happens before
        // addActivity below, so the new screen is not removed by its own clear.
        if (rnApplication.clearStackFlag) {
            // 要求があればアクティビティをクリア
            rnApplication.clearActivity()
            rnApplication.clearStackFlag = false
        }

        rnApplication.addActivity(this)

        mWiFiStateReceiver.setWiFiStateListener(mWiFiStateListener)

        // isDisplayDrawerMenu returns false here, so the back-swipe branch is taken. A swipe
        // detector exists only when at least one other screen lies below this one on
        // RNApplication's stack.
        if (isDisplayDrawerMenu()) {
            AddDrawerMenuView()
        } else {
            if (rnApplication.stackActivityCount > 1) {
                mBackGestureDetector = GestureDetector(this, mBackGestureListener)
            }
        }
    }

    override fun onDestroy() {
        // Runs the same unregistration as onPause before this screen is removed from
        // RNApplication's stack.
        mWiFiStateReceiver.unregisterReceiver(this)
        mMQTTMessageReceiver.unregisterReceiver(this)
        rnApplication.removeActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        mWiFiStateReceiver.unregisterReceiver(this)
        mMQTTMessageReceiver.unregisterReceiver(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Marks this screen as the one in front. The Wi-Fi receiver is registered again on every
        // resume because onPause unregistered it.
        rnApplication.setDisplayActivity(this)
        mWiFiStateReceiver.registerReceiver(this)
        if (RNSharedPreference.isCloudEnable(this)) {
            mMQTTMessageReceiver.registerReceiver(this)
        }
        // A screen that pushed another becomes active again here when the user returns to it.
        if(!mIsActivityActive){
            mIsActivityActive = true
        }
    }

    /**** CONTROL RECEIVER ****/
    private val mWiFiStateListener = object : WiFiStateReceiver.WiFiStateListener {

        // Called by WiFiStateReceiver with the new connection state; it passes through
        // connectionChanged to the overridable onWiFiStatusUpdate.
        override fun onConnectionChanged(sender: WiFiStateReceiver, connection: Boolean) {
            RNLog.d(TAG, "##### WiFi Connection changed " + connection)
            connectionChanged(connection)
        }
    }

    /**
     * 送信中画面の表示
     * @param message テキスト
     */
    @JvmOverloads
    fun displaySendingView(message: String = "") {

        // Only the first call builds the overlay. While one is shown, later calls change nothing,
        // including the message text. With the default message the text view is left empty.
        if (mSendingView == null) {
            mSendingView = RNContentLayout(this)

            val sendingView = layoutInflater.inflate(R.layout.parts_loading, null)

            val textView = sendingView.findViewById(R.id.loading_text) as TextView
            textView.text = message

            mSendingView!!.addView(sendingView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

            // addContentView stacks the overlay above the existing content at window size, so it
            // covers the whole screen until removeSendingView runs.
            addContentView(mSendingView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * クラウド接続中画面の表示
     */
    fun displayCloudRefreshView() {

        // Does nothing if any refresh overlay is already shown, including the one from
        // displayRefreshView. Unlike displayRefreshView it arms no timeout, so the overlay stays
        // until refreshComple runs.
        if (mRefreshView == null) {
            mRefreshView = RNContentLayout(this)

            val refreshView = layoutInflater.inflate(R.layout.parts_cloud_connectiong, null)

            mRefreshView!!.addView(refreshView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

            addContentView(mRefreshView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * 送信中画面を削除する
     */
    fun removeSendingView() {

        if (mSendingView != null) {
            // The parent is read from the view itself because addContentView chose it. Clearing
            // the field afterwards lets the next displaySendingView build a fresh overlay and lets
            // touches through again.
            val parentView = mSendingView!!.parent as ViewGroup
            parentView.removeView(mSendingView)

            mSendingView = null
        }
    }

    /**
     * 通信中画面に切り替える
     */
    fun displayRefreshView() {

        // The wait comes from resources; a value of 0 turns off both the overlay and the timer.
        val interval = resources.getInteger(R.integer.refresh_wait_time)

        if (interval != 0) {
            // An overlay already shown, even the cloud one, is reused, but the timer below is
            // still armed again.
            if (mRefreshView == null) {
                mRefreshView = RNContentLayout(this)

                val refreshView = layoutInflater.inflate(R.layout.parts_device_refresh, null)

                mRefreshView!!.addView(refreshView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

                addContentView(mRefreshView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))


            }

            // Removing the earlier timer first makes each call restart the full wait. For example,
            // with 3000 ms and a second call after 2000 ms, the overlay closes 3000 ms after the
            // second call.
            resetRefreshHandler()
            mRefreshHandler.postDelayed(mRefreshRunnable, interval.toLong())
        }
    }

    /** リフレッシュ画面を強制的に閉じるランナブル  */
    private val mRefreshRunnable = Runnable { refreshComple() }

    /**
     * リフレッシュ画面のタイマーを解除する
     */
    protected fun resetRefreshHandler() {
        // Drops the pending mRefreshRunnable so the automatic refreshComple does not fire; the
        // overlay itself stays until refreshComple runs.
        synchronized(mRefreshHandler) {
            mRefreshHandler.removeCallbacks(mRefreshRunnable)
        }
    }

    /**
     * リフレッシュを終了させる
     */
    protected open fun refreshComple() {

        // Returns at once when no overlay exists, so the timer and an explicit call can both reach
        // it. Overrides should call this to drop the overlay and let touches through.
        if (mRefreshView == null) {
            return
        }

        val parentView = mRefreshView!!.parent as ViewGroup
        parentView.removeView(mRefreshView)

        mRefreshView = null
    }

    /**
     * Drawerのイベント検知
     */
    private val mDrawerGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        // Turns the drag since the gesture's first touch into a content offset clamped to 0
        // through the drawer width. When closed, only rightward drags count: with width 300, a 400
        // px drag gives 300. When open, only leftward drags count and are added to the width: a
        // 120 px drag left gives -120 + 300 = 180.
        override fun onScroll(event1: MotionEvent, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

            if (!isDisplayDrawerMenu()) {
                return false
            }

            var moveX = (event2.x - event1.x).toInt()

            if (!mIsDrawerOpen) {

                if (moveX < 0) {
                    moveX = 0
                } else if (moveX > mDrawerView!!.width) {
                    moveX = mDrawerView!!.width
                }
            } else {
                if (moveX > 0) {
                    moveX = 0
                } else if (moveX < mDrawerView!!.width * -1) {
                    moveX = mDrawerView!!.width * -1
                }

                moveX += mDrawerView!!.width
            }

            // Kept so setDrawerStatus can restore the drag position during a drawer touch.
            mDrawerX = moveX
            mContentView!!.translationX = moveX.toFloat()

            return true
        }
    }

    /**
     * スワイプで戻る操作の検知
     */
    private val mBackGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        // Only fast left-to-right flings count. The back action is posted rather than run inline,
        // so popActivity and finish happen after the current touch dispatch returns.
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            if (velocityX > SWIPE_BACK_VALOCITY_X) {
                mBackHandler.post { onSwipeBack() }
                return true
            }

            return false
        }
    }

    /**
     * Both outcomes change the screen the same way: they hide the loading and input areas, show
     * the completion area, reset RNApplication and make the back button restart from
     * RNInitializeDescriptionActivity with a cleared stack. The current layout must hold
     * loading_area, input_area and complete_area as RelativeLayouts, or the casts throw.
     */
    internal var mDataFormatTaskCallback: RNDataFormatTask.RNDataFormatTaskCallback = object : RNDataFormatTask.RNDataFormatTaskCallback {
        // データ初期化したコールバック
        override fun onDataFormatComplete(sender: RNDataFormatTask) {
            mIsFormat = true

            val loadingLayout = findViewById(R.id.loading_area) as RelativeLayout
            loadingLayout.visibility = View.GONE

            val inputLayout = findViewById(R.id.input_area) as RelativeLayout
            inputLayout.visibility = View.GONE

            val completeLayout = findViewById(R.id.complete_area) as RelativeLayout
            completeLayout.visibility = View.VISIBLE

            rnApplication.reset()

            // Replaces the default back action, so leaving this screen moves forward to the
            // description screen instead of popping.
            setNavigationBack { pushActivity(RNInitializeDescriptionActivity::class.java, true) }
        }

        // データ初期化に失敗
        override fun onDataFormatFail() {
            mIsFormat = true

            val loadingLayout = findViewById(R.id.loading_area) as RelativeLayout
            loadingLayout.visibility = View.GONE

            val inputLayout = findViewById(R.id.input_area) as RelativeLayout
            inputLayout.visibility = View.GONE

            val completeLayout = findViewById(R.id.complete_area) as RelativeLayout
            completeLayout.visibility = View.VISIBLE

            rnApplication.reset()

            setNavigationBack { pushActivity(RNInitializeDescriptionActivity::class.java, true) }
        }
    }

    ////////////////////////////////////////////////
    //// Drawer Menu
    ////////////////////////////////////////////////

    fun AddDrawerMenuView() {

        // Must run before setContentView, since it installs drawer_menu as the window's base
        // layout; setContentView later stacks the content and over layers onto it.
        mMenuGestureDetector = GestureDetector(this, mDrawerGestureListener)

        super.setContentView(R.layout.drawer_menu)

        mDrawerView = findViewById(R.id.drawer_menu) as RNContentLayout
        // The drawer ignores touches until an open animation ends.
        mDrawerView!!.setTouchContentEnabled(false)

        val listView = findViewById(R.id.list_drawer_menu) as ListView

        val adapter = DrawerMenuAdapter(this)
        listView.adapter = adapter
        listView.choiceMode = AbsListView.CHOICE_MODE_NONE
        // Tapping a row records it and closes the drawer; any navigation waits until the close
        // animation ends.
        listView.setOnItemClickListener { parent, view, position, id ->
            RNLog.d(TAG, "##### SELECT  :  " + position)
            val item = parent.adapter.getItem(position) as DrawerMenuData
            selectDrawerMenu(item)
        }
    }

    /**
     * For the back key, onKeyBack may consume the event. Otherwise the default back handling runs
     * and the key-up still goes to the superclass.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onKeyBack()) {
                return true
            }
            // super.onBackPressed calls Activity's version directly, so an onBackPressed override
            // in a subclass is not run here.
            super.onBackPressed()
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * By default pops this screen from RNApplication's stack and returns false, so the caller goes
     * on to onBackPressed. Overrides return true to keep the screen.
     */
    open fun onKeyBack(): Boolean {
        val rnApplication = this.rnApplication

        RNLog.d(TAG, "######### onKeyBack() !!!")
        RNLog.d(TAG, "######### Stack size : " + rnApplication.stackActivityCount)

        rnApplication.popActivity()

        return false
    }


    /**
     * With the drawer, the layout is wrapped in an RNContentLayout and added above the drawer
     * base, followed by an over layer with touch turned off. Both are stacked with addContentView,
     * so AddDrawerMenuView must have run first. Without the drawer, the normal Activity path is
     * used.
     */
    override fun setContentView(layoutResID: Int) {
        val display = isDisplayDrawerMenu()
        RNLog.d(TAG, "MenuDisplay : " + display)

        if (isDisplayDrawerMenu()) {

            mContentView = RNContentLayout(this)

            val contentView = layoutInflater.inflate(layoutResID, null)
            mContentView!!.setContentView(contentView)

            addContentView(mContentView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

            mDrawerOverView = RNContentLayout(this)
            mDrawerOverView!!.addView(layoutInflater.inflate(R.layout.drawer_over, null), DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))
            addContentView(mDrawerOverView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

            mDrawerOverView!!.setTouchContentEnabled(false)

        } else {
            super.setContentView(layoutResID)
        }
    }

    /**
     * Every pushActivity variant clears mIsActivityActive and sets clearStackFlag before
     * startActivity, so the started screen's onCreate sees the flag. The intent is built on the
     * application context. With animation set to false, both transition resources are
     * animation_none.
     */
    @JvmOverloads
    fun pushActivity(cls: Class<*>, clearStack: Boolean, animation: Boolean = true) {

        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        startActivity(intent)

        if(!animation){
            overridePendingTransition(R.animator.animation_none, R.animator.animation_none)
        }
    }

    /**
     * Same start as pushActivity, but with a right-to-left slide for forward moves.
     */
    fun pushActivityAnimationNext(cls: Class<*>, clearStack: Boolean) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        startActivity(intent)
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left)
    }

    /**
     * Mirror of pushActivityAnimationNext with a left-to-right slide.
     */
    fun pushActivityAnimationBack(cls: Class<*>, clearStack: Boolean) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        startActivity(intent)
        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right)
    }

    /**
     * Passes one Int extra under key, which the target reads with getIntExtra.
     */
    fun pushActivity(cls: Class<*>, clearStack: Boolean, putValue:Int, key:String) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        intent.putExtra(key, putValue)
        startActivity(intent)
    }

    fun pushActivity(cls: Class<*>, clearStack: Boolean, putValue:String, key:String) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        intent.putExtra(key, putValue)
        startActivity(intent)
    }

    fun pushActivity(cls: Class<*>, clearStack: Boolean, putValue1:Int, key1:String, putValue2:Int, key2:String) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        intent.putExtra(key1, putValue1)
        intent.putExtra(key2, putValue2)
        startActivity(intent)
    }

    /**
     * The result returns to this activity's onActivityResult with the given requestCode.
     */
    fun pushActivityForResult(cls: Class<*>, clearStack: Boolean, requestCode:Int, putValue:Int, key:String) {
        mIsActivityActive = false
        rnApplication.clearStackFlag = clearStack
        val intent = Intent(applicationContext, cls)
        intent.putExtra(key, putValue)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Removes this screen from RNApplication's stack, then finishes it.
     */
    fun popActivity() {
        rnApplication.popActivity()
        finish()
    }

    /**
     * Only asks RNApplication to pop count screens; it does not call finish on this activity
     * itself.
     */
    fun popActivity(count: Int) {
        rnApplication.popActivity(count)
    }



    ////////////////////////////////////////////////
    //// Navigation Controller
    ////////////////////////////////////////////////

    open fun setNavigationTitle(title: String) {
        // Screens without navigationTitleText are skipped without error, because the cast is
        // nullable; the button helpers below follow the same rule.
        val titleView = findViewById(R.id.navigationTitleText) as TextView?

        if (titleView != null) {
            titleView.text = title
        }
    }

    fun setNavigationTitle(resId: Int) {
        setNavigationTitle(getString(resId))
    }

    /**
     * The default listener follows the back-key path: onKeyBack first, then onBackPressed unless
     * onKeyBack returned true. Only visibility and the listener change; the background stays as in
     * the layout.
     */
    @JvmOverloads
    fun setNavigationBack(listener: View.OnClickListener = View.OnClickListener {
        if (onKeyBack()) {
            return@OnClickListener
        }
        // super@RNBaseActivity reaches Activity.onBackPressed directly, bypassing any subclass
        // override of onBackPressed.
        super@RNBaseActivity.onBackPressed()
    }) {
        val leftButton = findViewById(R.id.navigationLeftButton) as Button?
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE)
            leftButton.setOnClickListener(listener)
        }
    }

    /**
     * Turns the right button into a back button with a fixed background and label, unlike
     * setNavigationRightButton, which labels it next.
     */
    fun setBrowserBack(listener: View.OnClickListener) {
        val rightButton = findViewById(R.id.navigationRightButton) as Button?
        if (rightButton != null) {
            rightButton.setBackgroundResource(R.drawable.navigation_back_button)
            rightButton.setText(R.string.back)
            rightButton.setVisibility(View.VISIBLE)
            rightButton.setOnClickListener(listener)
        }
    }

    /**
     * Each tap opens or closes the drawer depending on mIsDrawerOpen at that moment.
     */
    fun setNavigationDrawerMenu() {
        val leftButton = findViewById(R.id.navigationLeftButton) as Button?
        if (leftButton != null) {
            leftButton.setBackgroundResource(R.drawable.navigation_menu_button)
            leftButton.setVisibility(View.VISIBLE)
            leftButton.setOnClickListener {
                if (!this@RNBaseActivity.mIsDrawerOpen) {
                    startOpenDrawerAnimation()
                } else {
                    startCloseDrawerAnimation()
                }
            }
        }
    }

    fun removeNavigationRightButton() {
        val rightButton = findViewById(R.id.navigationRightButton) as Button?
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE)
        }
    }

    /**
     * The label is always next; resId sets only the background.
     */
    fun setNavigationRightButton(resId: Int, listener: View.OnClickListener) {
        val rightButton = findViewById(R.id.navigationRightButton) as Button?
        if (rightButton != null) {
            rightButton.setBackgroundResource(resId)
            rightButton.setText(R.string.next)
            rightButton.setVisibility(View.VISIBLE)
            rightButton.setOnClickListener(listener)
        }
    }

    /**
     * Works on a separate view from the right button and leaves its label unchanged.
     */
    fun setNavigationSecondRightButton(resId: Int, listener: View.OnClickListener) {
        val rightButton = findViewById(R.id.navigationRightSecondButton) as Button?
        if (rightButton != null) {
            rightButton.setBackgroundResource(resId)
            rightButton.setVisibility(View.VISIBLE)
            rightButton.setOnClickListener(listener)
        }
    }

    fun setNavigationLeftButton(resId: Int, listener: View.OnClickListener) {
        val leftButton = findViewById(R.id.navigationLeftButton) as Button?
        if (leftButton != null) {
            leftButton.setBackgroundResource(resId)
            leftButton.setVisibility(View.VISIBLE)
            leftButton.setOnClickListener(listener)
        }
    }

    ////////////////////////////////////////////////
    //// 共通処理
    ////////////////////////////////////////////////

    fun setDrawerStatus(status: Boolean) {
        // Does nothing unless the drawer views exist. During a drawer touch, the drag offset is
        // kept. Otherwise the content snaps fully open or closed, any running animation is
        // dropped, and touch state is set to match.
        if (mContentView == null || mDrawerView == null) {
            return
        }

        if (mIsDrawerTouch) {
            mContentView!!.translationX = mDrawerX.toFloat()
            RNLog.d(TAG, "##### TOUCH LAYOUT")
        } else if (status) {
            mContentView!!.translationX = mDrawerView!!.width.toFloat()
            mContentView!!.animation = null
            mDrawerOverView!!.setTouchContentEnabled(true)
            mDrawerView!!.setTouchContentEnabled(true)
        } else {
            mContentView!!.translationX = 0f
            mContentView!!.animation = null
            mDrawerOverView!!.setTouchContentEnabled(false)
            mDrawerView!!.setTouchContentEnabled(false)
        }
    }


    /**
     * Ends a drawer drag or animation by clearing mIsDrawerAnimation and mIsUpdateDevice.
     */
    private fun drawerComplete() {
        mIsDrawerAnimation = false

        if (mIsUpdateDevice) {
            mIsUpdateDevice = false
        }
    }

    /**
     * Handles touches in this order: overlays block input; with the drawer, the gesture is routed
     * between child views and the drawer drag; otherwise the back-swipe detector watches the
     * stream.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev == null) {
            return false
        }

        // Sends a cancel to child views so any press in progress ends, then consumes the event.
        if (mRefreshView != null || mSendingView != null) {
            ev.setAction(MotionEvent.ACTION_CANCEL)
            super.dispatchTouchEvent(ev)
            return true
        }

        val action = ev.action

        if (isDisplayDrawerMenu()) {

            // While a slide animation runs, the event is consumed without reaching any view.
            if (mContentView!!.getAnimation() != null) {
                ev.setAction(MotionEvent.ACTION_CANCEL)
                return true
            }

            if (mIsDrawerTouch) {

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mIsStartTouch = false
                    mIsDrawerTouch = false
                    drawerComplete()
                }
                return super.dispatchTouchEvent(ev)
            }

            // A touch that starts inside the open drawer (x less than its width) belongs to the
            // drawer's own views, such as the menu list.
            if (action == MotionEvent.ACTION_DOWN && mIsDrawerOpen) {
                if (ev.x < mDrawerView!!.width) {
                    mIsDrawerTouch = true
                    return super.dispatchTouchEvent(ev)
                }
            }

            if (!mIsDrawerOpen) {

                if (!mIsStartTouch) {
                    // isControlSwipe returns false here, so the else path runs. In the true
                    // branch, child views see the event first and the drag starts only if they
                    // ignore it.
                    if (isControlSwipe()) {
                        if (super.dispatchTouchEvent(ev)) {
                            return true
                        }

                        mIsDrawerAnimation = true
                        mIsStartTouch = true

                    } else {
                        // 開始位置から50px以上右へ動いたらドロワー操作として扱う
                        if (mStartX == -1.0f) {
                            mStartX = ev.x
                        } else if (ev.x - mStartX > 50.0f) {
                            mIsDrawerAnimation = true
                            mIsStartTouch = true
                            mStartX = -1.0f
                            // Child views get a cancel, so a press under the finger is not taken
                            // as a tap once the drawer drag begins.
                            ev.action = MotionEvent.ACTION_CANCEL
                            super.dispatchTouchEvent(ev)
                        }

                        // Until the threshold is crossed, events reach child views as usual, and
                        // the start point is forgotten when the touch ends. Example: starting at
                        // 100, a move to 140 passes through and a move to 160 starts the drag.
                        if (!mIsStartTouch) {
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                mStartX = -1.0f
                            }

                            return super.dispatchTouchEvent(ev)
                        }

                        // Rewriting the action to DOWN makes mMenuGestureDetector begin its
                        // gesture here, so event1 in onScroll is this point.
                        ev.action = MotionEvent.ACTION_DOWN
                    }
                }

            } else {

                // With the drawer open, the same steps as the closed case decide when the gesture
                // becomes a drawer drag, using the comparison on the next line.
                if (!mIsStartTouch) {
                    if (mStartX == -1.0f) {
                        mStartX = ev.x
                    } else if (ev.x - mStartX > -50.0f) {
                        mIsDrawerAnimation = true
                        mIsStartTouch = true
                        mStartX = -1.0f
                        ev.action = MotionEvent.ACTION_CANCEL
                        super.dispatchTouchEvent(ev)
                    }

                    if (!mIsStartTouch) {
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            mStartX = -1.0f
                        }

                        return super.dispatchTouchEvent(ev)
                    }

                    ev.action = MotionEvent.ACTION_DOWN
                }
                // Unlike the closed case, the open drawer also passes this event to the views.
                super.dispatchTouchEvent(ev)
            }

            // Feeds the drag to mDrawerGestureListener, which moves the content.
            val result = mMenuGestureDetector!!.onTouchEvent(ev)

            // On release the drawer snaps to the nearer state: with width 300, content at x 160
            // opens and content at 140 closes.
            if (action == MotionEvent.ACTION_UP) {
                mIsStartTouch = false
                if (mContentView!!.getX() >= mDrawerView!!.width / 2) {
                    startOpenDrawerAnimation()
                } else {
                    startCloseDrawerAnimation()
                }
            }

            // With the drawer open every event is consumed; when closed, the detector's result is
            // returned.
            return if (!mIsDrawerOpen) result else true
        }

        // Exists only when no drawer is shown and another screen is below this one.
        if (mBackGestureDetector != null) {

            if (isControlSwipe()) {

                return if (!super.dispatchTouchEvent(ev)) mBackGestureDetector!!.onTouchEvent(ev) else true

            } else if (mBackGestureDetector!!.onTouchEvent(ev)) {
                // A detected fling turns the event into a cancel for the views, so the release
                // that ends a back swipe does not also click.
                ev.action = MotionEvent.ACTION_CANCEL
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /** タッチ開始位置（-1は未設定） */
    private var mStartX = -1.0f

    protected fun startOpenDrawerAnimation() {
        // TranslateAnimation moves relative to the current position, so the distance is what
        // remains to full width: with width 300 and content at 180, the slide covers 120.
        val animTarget = mDrawerView!!.width.toFloat() - mContentView!!.getX()

        val translateAnim = TranslateAnimation(0F, animTarget, 0F, 0F)
        translateAnim.duration = DRAWER_MENU_ANIMATION_TIME.toLong()
        // fillAfter holds the end frame until onAnimationEnd sets the real translationX and
        // removes the animation, so the content does not jump or get a doubled offset.
        translateAnim.fillAfter = true

        translateAnim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                mContentView!!.translationX = mDrawerView!!.width.toFloat()
                mContentView!!.animation = null
                mContentView!!.setTouchContentEnabled(true)

                mDrawerOverView!!.setTouchContentEnabled(true)
                mDrawerView!!.setTouchContentEnabled(true)

                drawerComplete()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // Touch is off on the content and the drawer during the slide, and the open flag is set
        // now, before the animation ends.
        mContentView!!.startAnimation(translateAnim)
        mContentView!!.setTouchContentEnabled(false)
        mDrawerView!!.setTouchContentEnabled(false)
        mIsDrawerOpen = true
    }

    protected fun startCloseDrawerAnimation() {
        // Slides back by the current x, so the content ends at 0.
        val animTarget = mContentView!!.getX() * -1

        val translateAnim = TranslateAnimation(0F, animTarget, 0F, 0F)
        translateAnim.duration = DRAWER_MENU_ANIMATION_TIME.toLong()
        translateAnim.fillAfter = true
        translateAnim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                RNLog.d(TAG, "End Close Animation")
                mContentView!!.translationX = 0f
                mContentView!!.animation = null

                // When the tapped menu leads to another screen, touch state is left as it is
                // because this screen is being replaced. Otherwise touch returns to the content
                // and is turned off on the drawer layers.
                if (mSelectedDrawerMenu != null && moveTargetMenu(mSelectedDrawerMenu as DrawerMenuData)) {
                    // メニュー移動
                } else {
                    mContentView!!.setTouchContentEnabled(true)
                    mDrawerOverView!!.setTouchContentEnabled(false)
                    mDrawerView!!.setTouchContentEnabled(false)
                }

                drawerComplete()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        mContentView!!.startAnimation(translateAnim)
        mContentView!!.setTouchContentEnabled(false)
        mDrawerView!!.setTouchContentEnabled(false)
        mIsDrawerOpen = false
    }

    /**
     * Default reaction to a back fling; overrides may show another screen or ignore the fling.
     */
    protected open fun onSwipeBack() {
        popActivity()
    }

    private fun selectDrawerMenu(item: DrawerMenuData) {
        mSelectedDrawerMenu = item
        // Posted so the close animation starts after the list's click handling has returned.
        mBackHandler.post { this@RNBaseActivity.startCloseDrawerAnimation() }
    }

    private fun moveTargetMenu(item: DrawerMenuData): Boolean {

        // Picking the section already shown only closes the drawer. Documents opens the manual in
        // a browser and stays here, so it returns false. Settings and watching start their screen
        // with a cleared stack and no transition, record the new menuType and return true.
        if (item.menuType == rnApplication.menuType) {
            return false
        }
        val menuType = item.menuType

        if (menuType == DrawerMenuData.TYPE_DOCUMENTS) {
            openDocuments()
            return false
        }

        if (menuType == DrawerMenuData.TYPE_APPLICATION_SETTINGS) {
            pushActivity(RNAppSettingsActivity::class.java, true, false)
        } else if (menuType == DrawerMenuData.TYPE_WATCHING) {
            pushActivity(RNWatchingTopActivity::class.java, true, false)
        }

        rnApplication.menuType = item.menuType
        return true
    }

    /**
     * Any exception from reading the string or starting the browser, such as having no app for the
     * link, is swallowed.
     */
    private fun openDocuments() {
        try {
            val url = getString(R.string.manual_url)
            openBrower(url)
        } catch (e: Exception) {
            // Do nothing.
        }

    }

    /**
     * Starts an ACTION_VIEW intent. With no matching app, startActivity throws
     * ActivityNotFoundException, which callers other than openDocuments must handle.
     */
    fun openBrower(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }




    ////////////////////////////////////////////////
    //// 各種条件
    ////////////////////////////////////////////////

    /**
     * ドロワーメニューを表示するか判断する<br>
     * @return true:表示  false:非表示
     */
    fun isDisplayDrawerMenu(): Boolean {
        // Returns false and, not being open, cannot be overridden; every drawer branch in this
        // class depends on it.
        return false
    }

    /**
     * スワイプ処理を親に委譲するか判断する<br>
     * @return true:委譲しない false:委譲する
     */
    fun isControlSwipe(): Boolean {
        // Returns false, so dispatchTouchEvent takes the paths where it detects swipes itself
        // instead of letting child views see events first.
        return false
    }

    private fun connectionChanged(connected: Boolean) {

        onWiFiStatusUpdate(connected)
    }

    /**
     * Hook for subclasses, called on each Wi-Fi connection change while the receiver is
     * registered, that is, between onResume and onPause.
     */
    open fun onWiFiStatusUpdate(isConnection: Boolean ) {
    }

    /**
     * MQTT受信イベントの削除処理
     * @param context コンテキスト
     */
    fun unregisterMQTTMessageReceiver(context: Context) {
        // Unregisters from this activity; the context argument is not used.
        mMQTTMessageReceiver.unregisterReceiver(this)
    }

    ////////////////////////////////////////////////
    //// WebView用
    ////////////////////////////////////////////////
    fun showWebViewSSLErrorDialog(handler: SslErrorHandler?) {
        // Keeps the handler until the user answers the alert shown next.
        mSslErrorHandler = handler
        RNAlertDialog.showWebViewSSLError(this)
    }

    /**
     * Dismisses the listed alert types and leaves alerts with other tags open. For the SSL alert,
     * the stored handler is resolved and cleared before dismissing.
     */
    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {

        if (tag == RNAlertDialog.TAG_BATH_NOTIFICATION) {
            dialog.dismiss()
        }else if(tag == RNAlertDialog.TAG_WLAN_ERROR_ALERT ){
            dialog.dismiss()
        }else if (tag == RNAlertDialog.TAG_STANDARD_ALERT) {
            dialog.dismiss()
        }else if (tag == RNAlertDialog.TAG_INF_CHECK_ERROR_ALERT) {
            dialog.dismiss()
        } else if (tag == RNAlertDialog.TAG_WEBVIEW_SSL_ERROR_ALERT) {

            if (mSslErrorHandler != null) {
                mSslErrorHandler!!.proceed()
                mSslErrorHandler = null
            }
            dialog.dismiss()
        }
    }

    /**
     * Also handles TAG_ERROR_NOTIFICATION, which the positive handler does not. For the SSL alert,
     * the stored handler is cancelled, so the WebView does not load the page.
     */
    override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {

        if (tag == RNAlertDialog.TAG_BATH_NOTIFICATION) {
            dialog.dismiss()
        } else if (tag == RNAlertDialog.TAG_ERROR_NOTIFICATION) {
            dialog.dismiss()
        } else if (tag == RNAlertDialog.TAG_WLAN_ERROR_ALERT) {
            dialog.dismiss()
        } else if (tag == RNAlertDialog.TAG_STANDARD_ALERT) {
            dialog.dismiss()
        }else if (tag == RNAlertDialog.TAG_INF_CHECK_ERROR_ALERT) {
            dialog.dismiss()
        } else if (tag == RNAlertDialog.TAG_WEBVIEW_SSL_ERROR_ALERT) {

            if (mSslErrorHandler != null) {
                mSslErrorHandler!!.cancel()
                mSslErrorHandler = null
            }
            dialog.dismiss()
        }
    }

    /**
     * Backing out of the SSL alert counts as a refusal; other dialogs need no action on cancel.
     */
    override fun onCancel(dialog: DialogFragment, tag: String) {
        if (tag == RNAlertDialog.TAG_WEBVIEW_SSL_ERROR_ALERT) {
            if (mSslErrorHandler != null) {
                mSslErrorHandler!!.cancel()
                mSslErrorHandler = null
            }
        }
    }
}
