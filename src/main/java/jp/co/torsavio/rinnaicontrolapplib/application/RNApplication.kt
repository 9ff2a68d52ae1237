/*
 * Keeps app-wide state for the process: connection and display flags, cached device property
 * objects, a manual stack of activities, and whether the app is in the foreground. A lifecycle
 * callback registered in onCreate counts started activities. The first start marks the app as
 * foreground, and a drop to zero clears bit flags, foreground flags and the bath property caches.
 * Screens push themselves with addActivity and later pop, remove or clear the stack, which
 * finishes them. reset returns the session flags to their starting values.
 */
package jp.co.torsavio.rinnaicontrolapplib.application

import android.app.Activity
import android.app.Application
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler

import java.util.Stack

import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.DrawerMenuData
import jp.co.torsavio.rinnaicontrolapplib.db.model.ENLDevicePropertyObject
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.utils.RNBitUtils

class RNApplication : Application() {
    /** 初回表示かどうか　(reset時にtrueとする)  */
    var isFirstDisplay = false

    var isDeviceConnected = false

    var clearStackFlag = false

    var errorCode: String? = ""
        private set
    private var mBathFillingPropertyObj: ENLDevicePropertyObject? = null
    private var mBathReheatingPropertyObj: ENLDevicePropertyObject? = null
    private var mBathReservePropObj: ENLDevicePropertyObject? = null
    private var mBathReserveTimePropObj: ENLDevicePropertyObject? = null
    private var mErrorCodePropertyObj: ENLDevicePropertyObject? = null

    /** 現在ユーザが操作しているActivity  */
    private var mDisplayActivity: Activity? = null
    private val mActivityStack = Stack<Activity>()
    private var mNotificationId = 0
    private var mReserveHour = 0
    private var mReserveMinutes = 0
    private var mSoundPool: SoundPool? = null
    private var mNotificationHandler: Handler? = null
    private val mMainThreadHandler = Handler()

    var menuType = DrawerMenuData.TYPE_WATER_HEATER

    private var mIsForeground = true

    private var mIsReturnedToForeground = true

    private var mWaterHeatingInstanceId = 0

    val isForeground: Boolean
        get() {
            RNLog.d("RNApplication", "###### Foreground : $mIsForeground")
            return mIsForeground
        }

    /**
     * True after a start that takes the started count from 0 to 1, until the next start or the
     * count falls back to zero; see onActivityStarted.
     */
    val isReturnedToForeground: Boolean
        get() {
            RNLog.d("RNApplication", "###### ReturnedForeground : $mIsReturnedToForeground")
            return mIsReturnedToForeground
        }

    val stackActivityCount: Int
        get() = mActivityStack.size

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(RNActivityLifecycleCallbacks())
    }

    /**
     * Leaves the activity stack, the reserve property objects and the foreground state as they
     * are; the SoundPool is released before being dropped so its resources are freed.
     */
    fun reset() {
        isFirstDisplay = true
        isDeviceConnected = false
        clearStackFlag = false
        errorCode = null

        mBathFillingPropertyObj = null
        RNLog.d("##########", "reset")
        mBathReheatingPropertyObj = null
        mErrorCodePropertyObj = null

        if (mSoundPool != null) {
            mSoundPool!!.release()
            mSoundPool = null
        }

        mNotificationId = 0

        menuType = DrawerMenuData.TYPE_WATER_HEATER
    }

    fun setDisplayActivity(activity: Activity) {
        mDisplayActivity = activity
    }

    fun addActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    /**
     * Activityをスタックから除去します
     */
    fun popActivity(): Activity {
        // Removes the top activity without finishing it; Stack.pop throws EmptyStackException when
        // nothing is stacked.
        return mActivityStack.pop()
    }

    /**
     * Activityをスタックから除去します。<br></br>
     * パラーメータ分の数値分スタックを取り出します
     */
    fun popActivity(count: Int): Activity? {
        // Pops and finishes count activities from the top and returns the last one popped, already
        // finished; a count of zero or less returns null. Example: with A, B, C stacked and count
        // 2, C then B finish and B is returned. A count above the stack size throws
        // EmptyStackException partway through.
        var act: Activity? = null
        for (i in 0 until count) {
            act = mActivityStack.pop()
            act!!.finish()
        }
        return act
    }

    /**
     * スタックしているActivityをすべて終了します。<br></br>
     */
    fun clearActivity() {
        for (i in mActivityStack.indices) {
            mActivityStack[i].finish()
        }
        mActivityStack.clear()
    }

    fun removeActivity(activity: Activity) {
        // The contains check skips activities that were never added or were already popped, and
        // isFinishing avoids calling finish twice.
        if (mActivityStack.contains(activity)) {
            mActivityStack.remove(activity)
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    inner class RNActivityLifecycleCallbacks : ActivityLifecycleCallbacks {
        /**
         * Number of activities across the app that are currently between onStart and onStop.
         */
        private var running = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            running++
            if (running == 1) { // 初回
                mIsForeground = true
                mIsReturnedToForeground = true
            } else if (running > 1) {
                mIsReturnedToForeground = false
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            running--
            if (running <= 0) {
                // バックグランドへ行ったタイミングでフラグを除去する
                RNBitUtils.removeAllFlags(applicationContext)

                mIsForeground = false
                mIsReturnedToForeground = false

                // バックグラウンドへ以降時にCacheをClearする
                mBathFillingPropertyObj = null
                mBathReheatingPropertyObj = null
                RNLog.d("21689", "### 0xEF rest:")
                RNLog.d("21689", "### 0xF6 rest:")
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    companion object {
        private const val NOTIFICATION_CHECK_TIME: Int = 1000 * 5 // 5秒
    }
}
