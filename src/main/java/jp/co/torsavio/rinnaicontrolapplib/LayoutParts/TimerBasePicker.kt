/*
 * Combines an hour wheel and a minute wheel, both inflated from a layout, into one time-selection
 * view. initialize inflates the layout, finds both pickers, wires their change callbacks and
 * applies the default mode. setPickerType switches between free hours and minutes (0–23 and 0–59)
 * and a timer mode whose minute wheel shows ten-minute steps. hourValue, minutesValue and setValue
 * read and write the wheels, and a change on either wheel reports both current values to the one
 * registered OnTimeValueChangeListener.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.EventListener
import jp.co.torsavio.rinnaicontrolapplib.R

class TimerBasePicker : BaseValuePicker {

    /**
     * Fixed at PICKER_TYPE_TIME, so every instance starts in free-time mode; later setPickerType
     * calls change the wheels but not this field.
     */
    private val mPickerType : Int =PICKER_TYPE_TIME

    companion object {
        val PICKER_TYPE_TIME = 0
        val PICKER_TYPE_TIMER_SELECT = 1

    }

    constructor(context: Context): super(context){
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        initialize()
    }


    private var mHourPicker : CustomNumberPicker? = null
    private var mMinutesPicker : CustomNumberPicker? = null

    /**
     * Returns 1 when the hour picker has not been found yet; the setter clamps first, so 30
     * becomes 23 and -4 becomes 0.
     */
    var hourValue : Int
        get() {
            if(mHourPicker != null) {
                return mHourPicker!!.value
            }
            return 1
        }
        set(hour) {
            val hour : Int = Math.max(0, Math.min(23, hour))

            mHourPicker!!.value = hour
        }

    /**
     * In timer-select mode the minute wheel's value is an index, not a count of minutes: index 3
     * shows "30", but this getter returns 3.
     */
    var minutesValue : Int
        get() {
            if(mMinutesPicker != null) {
                return mMinutesPicker!!.value
            }
            return 1
        }
        set(minutes) {
            val minutes : Int = Math.max(0, Math.min(59, minutes))

            mMinutesPicker!!.value = minutes
        }

    private fun initialize(){
        // Must run before the lookups below, because both pickers come from this inflated layout.
        LinearLayout.inflate(context, R.layout.time_value_picker, this)

        mHourPicker = findViewById<CustomNumberPicker>(R.id.picker_hour)
        mHourPicker!!.setOnValueChangedListener(mHourValueChangeListener)


        mMinutesPicker = findViewById<CustomNumberPicker>(R.id.picker_minutes)
        mMinutesPicker!!.setOnValueChangedListener(mMinutesValueChangeListener)

        setPickerType(mPickerType);
    }

    fun setPickerType(type :Int){
        if(type == PICKER_TYPE_TIMER_SELECT){
            var hour_settings: Array<String?> = arrayOfNulls<String>(24)
            (0 until 24).forEach { i -> hour_settings.set(i, i.toString()) }

            mHourPicker!!.setMinValue(0)
            mHourPicker!!.setMaxValue(hour_settings.size -1)
            mHourPicker!!.displayedValues = hour_settings

            // Six labels, 00 to 50: label i is i*10 formatted to two digits, so the wheel's range
            // is 0..5.
            var minutes_settings: Array<String?> = arrayOfNulls<String>(6)
            (0 until 6).forEach { i -> minutes_settings.set(i, String.format("%1\$02d", i*10)) }
            mMinutesPicker!!.minValue = 0
            mMinutesPicker!!.maxValue = minutes_settings.size-1
            mMinutesPicker!!.displayedValues = minutes_settings

        }else {
            // Labels are cleared before the range widens, so the shorter timer labels are never
            // paired with the 0..59 range.
            mHourPicker!!.displayedValues = null
            mHourPicker!!.minValue = 0
            mHourPicker!!.maxValue = 23
            mMinutesPicker!!.displayedValues = null
            mMinutesPicker!!.minValue = 0
            mMinutesPicker!!.maxValue = 59
        }
    }


    //Listeners
    private var mOnTimeValueChangeListener : OnTimeValueChangeListener? = null

    interface OnTimeValueChangeListener: EventListener{
        fun onTimeChangeListener(view: TimerBasePicker, hour: Int, minutes: Int)
    }

    fun setOnTimeValueChangeListener(listener: OnTimeValueChangeListener){
        mOnTimeValueChangeListener = listener;
    }

    fun setValue(hour : Int, minutes: Int){
        hourValue = hour
        minutesValue = minutes
    }


    /**
     * Forwards the setting to both wheels and skips any wheel not yet looked up.
     */
    override fun setWrapSelectorWheel(wrapSelectorWheel: Boolean) {
        if(mHourPicker != null){
            mHourPicker!!.setWrapSelectorWheel(wrapSelectorWheel)
        }
        if(mMinutesPicker != null){
            mMinutesPicker!!.setWrapSelectorWheel(wrapSelectorWheel)
        }
    }

    //Callbacks
    private val mHourValueChangeListener : NumberPicker.OnValueChangeListener = NumberPicker.OnValueChangeListener {picker, oldVal, newVal->
        if(mOnTimeValueChangeListener != null){
            // Reports the current value of both wheels instead of oldVal and newVal, so the
            // listener always gets a complete hour and minute.
            mOnTimeValueChangeListener!!.onTimeChangeListener(this ,mHourPicker!!.value, mMinutesPicker!!.value);
        }
    }

    private val mMinutesValueChangeListener : NumberPicker.OnValueChangeListener = NumberPicker.OnValueChangeListener {picker, oldVal, newVal->
        if(mOnTimeValueChangeListener != null){
            mOnTimeValueChangeListener!!.onTimeChangeListener(this ,mHourPicker!!.value, mMinutesPicker!!.value);
        }
    }

}
