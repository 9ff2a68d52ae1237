/*
 * Turns the gestures of a ToggleSwitch into state changes: a tap toggles the switch after asking
 * its listener, and a scroll drags the thumb by the finger's horizontal distance.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.view.GestureDetector
import android.view.MotionEvent

internal class ToggleSwitchGestureListener(private val owner: ToggleSwitch) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Offers the opposite state to the listener; if the listener returns false, the thumb animates
     * back to the current state, otherwise it animates to the opposite one.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (owner.onSwitchChangedListener != null) {
            if (!owner.onSwitchChangedListener!!.onSwitchChanging(owner, !owner.mSwitchStatus)) {
                owner.switchAnimation(owner.mSwitchStatus)
                return true
            }
        }
        if (owner.mSwitchStatus) {
            owner.switchAnimation(false)
        } else {
            owner.switchAnimation(true)
        }
        return true
    }

    /**
     * The thumb starts from its side and moves by the distance since the drag began; for example,
     * ON with a travel of 100 and a finger moved 30 left gives 70. setSwitchX clamps the result.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

        owner.mIsScroll = true
        if (owner.mSwitchStatus) {
            owner.setSwitchX(owner.measuredWidth - owner.mSwitchGroup!!.measuredWidth + (e2.x - e1.x).toInt())
        } else {
            owner.setSwitchX((e2.x - e1.x).toInt())
        }
        return true
    }
}
