/*
 * Compound view holding an hour picker and a minutes picker that work in one of two modes. In time
 * mode, positions are real values: 0–23 for hours and 0–59 for minutes, shown zero-padded. In
 * timer-select mode, position 0 shows "--" and position i shows i-1 hours or (i-1)*10 minutes. The
 * setters clamp to the current mode's range, so setPickerType has to come before setValue. Any
 * wheel change reports both current positions to the registered listener.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.EventListener
import jp.co.torsavio.rinnaicontrolapplib.R

class TimeValuePicker: BaseValuePicker {
    public interface OnTimeValueChangeListener: EventListener {
        fun onTimeChangeListener(view: TimeValuePicker, hour: Int, minutes: Int)
    }

    companion object {
        val PICKER_TYPE_TIME: Int = 0
        val PICKER_TYPE_TIMER_SELECT: Int = 1
    }

    /**
     * Null until initialize runs from a constructor; most methods dereference it with !!
     * afterwards.
     */
    private var mHourPicker: CustomNumberPicker? = null
    private var mMinutesPicker: CustomNumberPicker? = null
    private var mOnTimeValueChangeListener: OnTimeValueChangeListener? = null
    private var mPickerType: Int = PICKER_TYPE_TIME

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet)
    : super(context, attrs) {
        initialize()
    }

    /**
     * Returns the raw picker position, not the shown label; in timer-select mode position 5 is
     * shown as "4". The 1 is used only if the picker does not exist.
     */
    fun getHourValue(): Int {
        return mHourPicker?.value ?: 1
    }

    fun setHourValue(hour: Int) {
        // Clamps to 0..24 in timer-select mode and 0..23 otherwise; for example 30 becomes 24
        // (shown "23") and -3 becomes 0.
        mHourPicker!!.value = Math.max(0, Math.min(if (mPickerType == PICKER_TYPE_TIMER_SELECT) 24 else 23, hour))
    }

    fun getMinutesValue(): Int {
        return mMinutesPicker?.value ?: 1
    }

    fun setMinutesValue(minutes: Int) {
        // In timer-select mode position 3 shows "20", and 9 is clamped to 6 (shown "50").
        mMinutesPicker!!.value = Math.max(0, Math.min(if (mPickerType == PICKER_TYPE_TIMER_SELECT) 6 else 59, minutes))
    }

    /**
     * Both wheel listeners report hour and minutes together regardless of which wheel moved;
     * nothing happens while no listener is set.
     */
    private val mHourValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        val listener = mOnTimeValueChangeListener
        listener?.onTimeChangeListener(this, mHourPicker!!.value, mMinutesPicker!!.value)
    }

    private val mMinutesValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        val listener = mOnTimeValueChangeListener
        listener?.onTimeChangeListener(this, mHourPicker!!.value, mMinutesPicker!!.value)
    }

    /**
     * The pickers must be looked up before their listeners are attached and before setPickerType,
     * which uses them with !!.
     */
    private fun initialize() {
        LinearLayout.inflate(context, R.layout.time_value_picker, this)
        mHourPicker = findViewById(R.id.picker_hour)
        mHourPicker!!.setOnValueChangedListener(mHourValueChangeListener)
        mMinutesPicker = findViewById(R.id.picker_minutes)
        mMinutesPicker!!.setOnValueChangedListener(mMinutesValueChangeListener)

        // Applies the default time mode so the wheels have ranges and labels from the start.
        setPickerType(mPickerType)
    }

    public fun setPickerType(type: Int) {
        mPickerType = type
        if (type == PICKER_TYPE_TIMER_SELECT) {
            // Builds 25 labels: index 0 gives "--", index 1 gives "0", and index 24 gives "23".
            val titles = Array<String>(25, {
                    i ->
                if (i == 0) {
                    "--"
                } else {
                    (i - 1).toString()
                }
            })

            mHourPicker!!.minValue = 0
            mHourPicker!!.maxValue = 24

            mHourPicker!!.displayedValues = titles

            // Builds 7 labels: "--", then "00", "10" and so on up to "50", each the index minus
            // one, times ten.
            val minutes = Array<String>(7, { i -> if (i == 0) {"--"} else {String.format("%1\$02d", (i - 1) * 10)} })
            mMinutesPicker!!.minValue = 0
            mMinutesPicker!!.maxValue = 6
            mMinutesPicker!!.displayedValues = minutes
        } else {
            // Clears the timer-select labels before the ranges change; hours are then shown as raw
            // numbers 0–23.
            mHourPicker!!.displayedValues = null
            mHourPicker!!.minValue = 0
            mHourPicker!!.maxValue = 23
            // Minute labels are two-digit forms of the index itself, so position 5 shows "05".
            val titles = Array<String>(60, { i -> String.format("%1\$02d", i) })

            mMinutesPicker!!.displayedValues = null
            mMinutesPicker!!.minValue = 0
            mMinutesPicker!!.maxValue = 59
            mMinutesPicker!!.displayedValues = titles
        }
    }

    public fun setOnTimeValueChangeListener(listener: OnTimeValueChangeListener) {
        mOnTimeValueChangeListener = listener
    }

    /**
     * Hour and minutes are each clamped on their own against the current mode.
     */
    fun setValue(hour: Int, minutes: Int) {
        setHourValue(hour)
        setMinutesValue(minutes)
    }

    /**
     * Passes the wrap setting to both wheels, and does nothing for a wheel that does not exist
     * yet.
     */
    override fun setWrapSelectorWheel(wrapSelectorWheel: Boolean) {
        mHourPicker?.setWrapSelectorWheel(wrapSelectorWheel)
        mMinutesPicker?.setWrapSelectorWheel(wrapSelectorWheel)
    }
}
