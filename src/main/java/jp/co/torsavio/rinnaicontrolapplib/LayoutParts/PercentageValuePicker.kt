/*
 * Wraps an inflated number picker whose choices are the text of evenly spaced integers, and maps
 * between those integers and picker indexes. setValueRange must run first, because it builds the
 * label list that value and setValue look up; the value getter throws until it has run. Each
 * picker change reaches the registered listener as the parsed integer.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker

import java.util.EventListener

import jp.co.torsavio.rinnaicontrolapplib.R

class PercentageValuePicker : BaseValuePicker {
    private var mPercentagePicker: CustomNumberPicker? = null
    private var mDisplayedValues: ArrayList<String>? = null
    private var mOnPercentageValueChangeListener: OnPercentageValueChangeListener? = null

    /**
     * Parses the label at the picker's index, so index 3 with labels 0, 10, 20, 30 gives 30.
     */
    val value: Int
        get() = Integer.valueOf(
            mDisplayedValues!![mPercentagePicker!!.value])

    /**
     * The old and new indexes are ignored; the listener gets the current parsed value.
     */
    private val mPercentageValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        if (mOnPercentageValueChangeListener != null) {
            mOnPercentageValueChangeListener!!.onPercentageChangeListener(this, value)
        }
    }

    interface OnPercentageValueChangeListener : EventListener {
        fun onPercentageChangeListener(view: PercentageValuePicker, value: Int)
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    private fun initialize() {
        LinearLayout.inflate(context, R.layout.percentage_value_picker, this)

        mPercentagePicker = findViewById(R.id.picker_percentage) as CustomNumberPicker?
        mPercentagePicker!!.setOnValueChangedListener(mPercentageValueChangeListener)
    }

    fun setOnPercentageValueChangeListener(listener: OnPercentageValueChangeListener) {
        mOnPercentageValueChangeListener = listener
    }

    fun setValue(value: Int) {
        // Looks up by exact label, so a value missing from the list leaves the selection
        // unchanged.
        val _index = mDisplayedValues!!.indexOf(value.toString())

        if (0 <= _index) {
            mPercentagePicker!!.value = _index
        }
    }

    fun setValueRange(min: Int, max: Int, interval: Int) {
        // Integer division drops a partial last step: min 0, max 95 and interval 10 give 10
        // labels, 0 to 90. An interval of 0 throws ArithmeticException.
        val _count = (max - min) / interval + 1
        mDisplayedValues = ArrayList<String>()

        for (i in 0.._count - 1) {
            mDisplayedValues!!.add((i * interval + min).toString())
        }

        mPercentagePicker!!.displayedValues = mDisplayedValues!!.toTypedArray()
        mPercentagePicker!!.minValue = 0
        mPercentagePicker!!.maxValue = _count - 1
        // Overrides any earlier setWrapSelectorWheel call.
        mPercentagePicker!!.wrapSelectorWheel = false
    }

    override fun setWrapSelectorWheel(wrapSelectorWheel: Boolean) {
        // Calls made before initialize has found the picker are ignored.
        if (null != mPercentagePicker) {
            mPercentagePicker!!.wrapSelectorWheel = wrapSelectorWheel
        }
    }
}
