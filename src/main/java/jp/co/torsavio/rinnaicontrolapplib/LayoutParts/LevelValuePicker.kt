/*
 * A wrapper around a CustomNumberPicker inflated from level_value_picker, with a minimum of 1 and
 * a starting value of 1. The levelValue setter only accepts values from 1 to the picker's
 * maxValue, so setMaxLevelValue must run first, as LevelPickerDialogFragment does. Every change of
 * the wheel is passed to the registered OnLevelValueChangeListener along with the current value.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker

import java.util.EventListener

import jp.co.torsavio.rinnaicontrolapplib.R

class LevelValuePicker : BaseValuePicker {

	private var mValuePicker: CustomNumberPicker? = null

	private var mOnLevelValueChangeListener: OnLevelValueChangeListener? = null

	/**
	 * The getter returns 0 if the inner picker was not found.
	 */
	var levelValue: Int
		get() {
			return if (mValuePicker != null) {
				mValuePicker!!.value
			} else 0
		}
		set(value) {
			// Out-of-range values are ignored: with a max of 5, setting 7 keeps the previous
			// value.
			if (value > 0) {
				var max = mValuePicker!!.maxValue
				if (value <= max) {
					mValuePicker!!.value = value
				}
			}
		}

	private var mWrapSelectorWheel: Boolean = false

	/**
	 * The old and new arguments are ignored, and the value is read from the picker itself.
	 */
	private val mValueChangeListener = NumberPicker.OnValueChangeListener { _, _, _ ->
		if (mOnLevelValueChangeListener != null) {
			mOnLevelValueChangeListener!!.OnLevelChangeListener(
				this@LevelValuePicker,
				mValuePicker!!.value)
		}
	}

	interface OnLevelValueChangeListener : EventListener {
		fun OnLevelChangeListener(view: LevelValuePicker, value: Int)
	}

	fun setOnLevelValueChangeListener(listener: OnLevelValueChangeListener) {
		mOnLevelValueChangeListener = listener
	}

	fun setMaxLevelValue(max: Int) {
		mValuePicker!!.maxValue = max
	}

	/**
	 * The flag is passed on only when the inner picker exists.
	 */
	override fun setWrapSelectorWheel(flag: Boolean) {
		mWrapSelectorWheel = flag
		if (mValuePicker != null) {
			mValuePicker!!.setWrapSelectorWheel(flag)
		}
	}

	constructor(context: Context) : super(context) {
		initialize()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
		initialize()
	}

	private fun initialize() {
		LinearLayout.inflate(context, R.layout.level_value_picker, this)

		mValuePicker = findViewById(R.id.picker_value) as CustomNumberPicker
		mValuePicker!!.minValue = 1
		mValuePicker!!.value = 1
		mValuePicker!!.setOnValueChangedListener(mValueChangeListener)
		mWrapSelectorWheel = false
	}
}
