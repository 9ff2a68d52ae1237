/*
 * Shows an off, on or reservation icon and spins the on icon in place. Setting iconState, or a
 * layout that changes the bounds, calls updateIconState. It clears any running rotation, picks the
 * image and, for the on state with isAnimation set, starts a new rotation about the view's centre.
 * isAnimation can stop or restart that rotation without changing the image.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import jp.co.torsavio.rinnaicontrolapplib.R

class OperationIcon : ImageView {
    var iconState = STATE_OFF
        set(state) {
            // Skipping equal values keeps repeated assignments from restarting the rotation.
            if (state == field) {
                return
            }
            field = state

            updateIconState()
        }

    var isAnimation = true
        set(animation) {
            if (animation == field) {
                return
            }
            field = animation

            // Only the on state spins, so turning animation on while off or reserved changes
            // nothing until iconState becomes on.
            if (animation) {
                if (STATE_ON == iconState) {
                    startAnimation()
                }
            }
            else {
                clearAnimation()
            }
        }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize()
    }

    /**
     * The state is reapplied when a layout changes the bounds, because the rotation pivot needs the
     * real width and height, which are 0 before layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (changed) updateIconState()
    }

    private fun initialize() {
        // Shows the off image from the start to match the default STATE_OFF.
        setImageResource(R.drawable.icon_move_off)
    }

    fun updateIconState() {
        // Clears the old rotation first so leaving the on state stops the spin; a value other than
        // the three constants keeps the old image with no rotation.
        setAnimation(null)

        if (STATE_OFF == iconState) {
            setImageResource(R.drawable.icon_move_off)
        }
        else if (STATE_ON == iconState) {
            setImageResource(R.drawable.icon_move_on)

            if (isAnimation) {
                startAnimation()
            }
        }
        else if (STATE_RESERVATION == iconState) {
            setImageResource(R.drawable.icon_reservation)
        }
    }

    private fun startAnimation() {
        // The pivot is in pixels, half the current width and height; one full turn takes 3000 ms
        // at constant speed and repeats forever.
        val _animation = RotateAnimation(0f, 360f, (width / 2).toFloat(), (height / 2).toFloat())

        _animation.duration = 3000
        _animation.repeatCount = Animation.INFINITE
        _animation.interpolator = LinearInterpolator()

        startAnimation(_animation)
    }

    companion object {
        val STATE_OFF = 0
        val STATE_ON = 1
        val STATE_RESERVATION = 2
    }
}
