/*
 * A FrameLayout that holds a screen's content and can stop touches from reaching it.
 * setContentView stacks the given view so it fills the layout. setTouchContentEnabled sets the
 * flag that onInterceptTouchEvent reads on each touch.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * 画面の内容を載せるレイアウト。タッチを内容に渡すかを切り替えられる。
 */
class RNContentLayout : FrameLayout {
    private var mTouchContentEnabled = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Calling this again adds another full-size child on top, because earlier children are not
     * removed.
     */
    fun setContentView(view: View) {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * false: 内容へのタッチを止める（このレイアウトが受け取る）
     */
    fun setTouchContentEnabled(enabled: Boolean) {
        mTouchContentEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When disabled, this returns true, so the layout takes every touch and the children get
        // none. When enabled, it falls back to FrameLayout's own decision.
        return !mTouchContentEnabled || super.onInterceptTouchEvent(ev)
    }
}
