/*
 * A NumberPicker subclass that adds no behaviour and can only be built from layout XML.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * 数値選択ウィジェットで使う NumberPicker
 */
class CustomNumberPicker : NumberPicker {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
