/*
 * Base for number picker widgets. Both constructors run one shared set-up that makes the view a
 * horizontal LinearLayout sized to its content. Subclasses must implement the switch for
 * wrap-around scrolling.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 数値選択ウィジェットの基底クラスです。
 */
abstract class BaseValuePicker : LinearLayout {
    /**
     * コンストラクター
     * @param context コンテキストです。
     * @param attrs 属性です。
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeBase()
    }

    /**
     * コンストラクター
     * @param context コンテキストです。
     */
    constructor(context: Context) : super(context) {
        initializeBase()
    }

    /**
     * 基底クラスのコンストラクターから呼び出される初期化用メソッドです。
     */
    private fun initializeBase() {
        // These wrap-content params are set before the view has a parent. Params that a parent or
        // an inflated layout assigns later replace them.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams = params
        orientation = HORIZONTAL
    }

    /**
     * 循環スクロール設定を変更します。
     * @param wrapSelectorWheel true/ 数値の循環スクロールを有効にします。
     */
    abstract fun setWrapSelectorWheel(wrapSelectorWheel: Boolean)
}
