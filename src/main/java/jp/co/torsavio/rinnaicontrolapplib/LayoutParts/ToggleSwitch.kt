/*
 * Builds an ON/OFF switch from an inflated layout with a background image, a movable thumb group
 * and an "on" image. The alpha of both images follows the thumb position. Touches go to a
 * GestureDetector whose listener toggles on a tap and drags the thumb on a scroll. When a drag is
 * released, endTouch snaps the switch to the nearer side. switchAnimation animates to a state, and
 * when the animation ends setSwitch fixes the real position. An OnSwitchChangeListener can veto a
 * change by returning false. Touches are ignored while an animation is running.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import java.util.EventListener
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * ON/OFF切り替えスイッチ
 */
class ToggleSwitch : RelativeLayout {
    /**
     * Used to post the end-of-animation work, so it runs after the animation callback returns.
     */
    private val mHandler = Handler()
    /**
     * The logical ON/OFF state; the gesture listener reads it, and switchAnimation writes it
     * before animating.
     */
    internal var mSwitchStatus = true
    private var mGestureDetector: GestureDetector? = null
    /**
     * Before the first layout the measured widths are not yet known, so the stored state is
     * applied again on the first onLayout.
     */
    private var mIsInitDraw = false
    /**
     * Set by the gesture listener's onScroll and cleared on ACTION_DOWN; endTouch only acts when a
     * drag happened.
     */
    internal var mIsScroll = false
    /**
     * True from the start of the thumb animation until stopAnimation, while dispatchTouchEvent
     * drops all events.
     */
    private var mIsAnimation = false
    private var mBgOn: ImageView? = null
    internal var mSwitchGroup: RelativeLayout? = null
    private var mSwitchOn: ImageView? = null

    private fun initialize() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.parts_switch, this)
        isClickable = true
        mBgOn = findViewById(R.id.bg_on)
        mSwitchGroup = findViewById(R.id.swich_group)
        mSwitchOn = findViewById(R.id.switch_on)
        // The listener gets this view so it can read and change the switch fields.
        mGestureDetector = GestureDetector(context, ToggleSwitchGestureListener(this))
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

    fun getSwitch(): Boolean {
        return mSwitchStatus
    }

    interface OnSwitchChangeListener : EventListener {
        /**
         * Called before a user change takes effect; returning false keeps the current state, and
         * the thumb animates back.
         */
        fun onSwitchChanging(sender: ToggleSwitch, sw: Boolean): Boolean
    }

    /**
     * Jumps straight to the end position with no animation and with no listener call, cancelling
     * any animation in progress.
     */
    fun setSwitch(on: Boolean) {
        stopAnimation()
        mSwitchStatus = on
        if (on) {
            setSwitchX(measuredWidth - mSwitchGroup!!.measuredWidth)
        } else {
            setSwitchX(0)
        }
    }

    var onSwitchChangedListener: OnSwitchChangeListener? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs only once; later layouts keep whatever position the thumb has.
        if (!mIsInitDraw) {
            mIsInitDraw = true
            setSwitch(mSwitchStatus)
        }
    }

    /**
     * Clamps x to the thumb's travel range [0, w] and sets both images' alpha to x / w, so a thumb
     * at the left is fully off and one at the right is fully on. For example, with w = 100, an x
     * of 150 becomes 100 with alpha 1, and an x of 30 gives alpha 0.3.
     */
    internal fun setSwitchX(x: Int) {
        var x = x
        val w = measuredWidth - mSwitchGroup!!.measuredWidth
        if (x < 0) {
            x = 0
        } else if (x > w) {
            x = w
        }
        val ap = x.toFloat() / w
        mBgOn!!.alpha = ap
        mSwitchOn!!.alpha = ap

        // The offset is stored as translationX below LOLLIPOP and as leftMargin from LOLLIPOP on;
        // switchAnimation and endTouch read it back from the matching property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSwitchGroup!!.translationX = x.toFloat()
        } else {
            val lrlp = mSwitchGroup!!.layoutParams as RelativeLayout.LayoutParams
            lrlp.leftMargin = x
            mSwitchGroup!!.layoutParams = lrlp
        }
    }

    /**
     * Removes the fillAfter animations, so the views show their real alpha and position again.
     */
    private fun stopAnimation() {
        mBgOn!!.animation = null
        mSwitchOn!!.animation = null
        mSwitchGroup!!.animation = null
        mIsAnimation = false
    }

    companion object {
        private const val ANIMATIONTIME = 200
    }

    internal fun switchAnimation(sw: Boolean) {
        run {
            mSwitchStatus = sw
            var tgx = 0f
            val toAlpha = if (sw) 1f else 0f

            val bgAlpha = mBgOn!!.alpha
            // The view alpha is set to 1 so that the animation's own from and to values decide
            // what is visible, starting from the current alpha.
            mBgOn!!.alpha = 1f
            var alpha: Animation = AlphaAnimation(bgAlpha, toAlpha)
            alpha.interpolator = AccelerateDecelerateInterpolator()
            alpha.duration = ANIMATIONTIME.toLong()
            alpha.fillAfter = true
            mBgOn!!.startAnimation(alpha)

            val switchOnAlpha = mSwitchOn!!.alpha
            mSwitchOn!!.alpha = 1f
            alpha = AlphaAnimation(switchOnAlpha, toAlpha)
            alpha.interpolator = AccelerateDecelerateInterpolator()
            alpha.duration = ANIMATIONTIME.toLong()
            alpha.fillAfter = true
            mSwitchOn!!.startAnimation(alpha)

            if (sw) {
                // The right end of the travel range is the target for ON; OFF targets 0.
                tgx = (measuredWidth - mSwitchGroup!!.measuredWidth).toFloat()
            }
            // The thumb's current offset, read from the property setSwitchX moves.
            val x = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) mSwitchGroup!!.translationX else mSwitchGroup!!.left.toFloat()
            // The translation is relative to the current offset, so it moves the thumb by tgx - x.
            // For example, with a travel of 100 and the thumb at 30, switching on moves it by 70.
            val tra = TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.ABSOLUTE, tgx - x,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
            tra.interpolator = AccelerateDecelerateInterpolator()
            tra.duration = (ANIMATIONTIME + 1).toLong()
            tra.fillAfter = true
            tra.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Posted rather than run inline; setSwitch then moves the thumb to where the
                    // animation ended and clears the animations.
                    mHandler.post {
                        stopAnimation()
                        setSwitch(mSwitchStatus)
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            mSwitchGroup!!.startAnimation(tra)
            mIsAnimation = true
        }
    }

    /**
     * Returns true only when the listener vetoed the change; in that case the thumb animates back.
     * A drag snaps to whichever half the thumb is in, for example a travel n = 100 with x = 60
     * gives ON.
     */
    private fun endTouch(): Boolean {
        var result: Boolean

        if (mIsScroll) {
            val n = measuredWidth - mSwitchGroup!!.measuredWidth
            val x: Int
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                x = mSwitchGroup!!.translationX.toInt()
            } else {
                x = mSwitchGroup!!.left
            }
            // If the switch already shows the target state, the listener is not asked, and the
            // thumb just animates back into place.
            if (x > n / 2) {
                if (!mSwitchStatus) {
                    if (onSwitchChangedListener != null) {
                        result = onSwitchChangedListener!!.onSwitchChanging(this, true)
                        if (!result) {
                            switchAnimation(mSwitchStatus)
                            return true
                        }
                    }
                }
                switchAnimation(true)
            } else {
                if (mSwitchStatus) {
                    if (onSwitchChangedListener != null) {
                        result = onSwitchChangedListener!!.onSwitchChanging(this, false)
                        if (!result) {
                            switchAnimation(mSwitchStatus)
                            return true
                        }
                    }
                }
                switchAnimation(false)
            }
        }
        return false
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Checks run in this order: null events, a running animation and a disabled view all return
     * false. Events the detector consumes return true, and an up event among them still goes
     * through endTouch. Other up events also go through endTouch, which does nothing unless a drag
     * set mIsScroll.
     */
    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) return false
        if (mIsAnimation) return false
        if (!this.isEnabled) return false
        if (mGestureDetector!!.onTouchEvent(e)) {
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_POINTER_UP) {
                endTouch()
            } else if (e.action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture animates the thumb back to the current state.
                switchAnimation(mSwitchStatus)
            }
            return true
        } else if (e.action == MotionEvent.ACTION_DOWN) {
            // A new touch begins with no drag recorded.
            mIsScroll = false
        } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_POINTER_UP) {
            if (endTouch()) {
                return true
            }
        } else if (e.action == MotionEvent.ACTION_CANCEL) {
            switchAnimation(mSwitchStatus)
        }
        return super.dispatchTouchEvent(e)
    }

}
