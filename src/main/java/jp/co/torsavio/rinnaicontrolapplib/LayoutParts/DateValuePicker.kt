/*
 * Combines a month wheel fixed at 1 to 12 with a day wheel whose top follows the length of the
 * chosen month in the current year. A month change resizes the day wheel and then reports the pair
 * to the OnDateValueChangeListener; a day change only reports it. The monthValue and dayValue
 * setters clamp their input, and setValue orders them so the day is checked against the new month.
 * The wrap flag is kept in a field and reapplied whenever the day range changes.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar
import java.util.EventListener
import jp.co.torsavio.rinnaicontrolapplib.R

class DateValuePicker : BaseValuePicker {
    constructor(context: Context) : super(context) { initialize() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initialize() }

    interface OnDateValueChangeListener : EventListener {
        fun onDateChangeListener(view: DateValuePicker, month: Int, day: Int)
    }

    private var mMonthPicker: CustomNumberPicker? = null
    private var mDayPicker  : CustomNumberPicker? = null
    private var mCalender   : Calendar? = null
    /**
     * Reapplied by updateDayPickerMaxValue after every change of the day wheel's maxValue.
     */
    private var mWrapSelectorWheel: Boolean = false

    private var mOnDateValueChangeListener: OnDateValueChangeListener? = null

    private fun initialize() {
        LinearLayout.inflate(getContext(), R.layout.date_value_picker, this)

        this.mMonthPicker = findViewById(R.id.picker_month) as CustomNumberPicker?
        this.mMonthPicker!!.minValue = 1
        this.mMonthPicker!!.maxValue = 12
        this.mMonthPicker!!.setOnValueChangedListener(mMonthValueChangeListener)

        this.mDayPicker = findViewById(R.id.picker_day) as CustomNumberPicker?
        this.mDayPicker!!.minValue = 1
        this.mDayPicker!!.maxValue = 31
        this.mDayPicker!!.setOnValueChangedListener(mDayValueChangeListener)

        // Set before the range update below so that update makes the day wheel wrap; the month
        // wheel's wrap is not set here.
        this.mWrapSelectorWheel = true

        this.updateDayPickerMaxValue()
    }

    /**
     * The day range is updated before the callback, so the listener reads the day after the new
     * month's limit is in place.
     */
    private val mMonthValueChangeListener = NumberPicker.OnValueChangeListener {
            picker, oldValue, newValue ->
        updateDayPickerMaxValue()
        //イベント処理でカスタムイベントを呼び出し
        mOnDateValueChangeListener?.let{
            it.onDateChangeListener(this, mMonthPicker!!.value, mDayPicker!!.value)
        }
    }
    private val mDayValueChangeListener = NumberPicker.OnValueChangeListener {
            picker, oldValue, newValue ->
        mOnDateValueChangeListener?.let{
            it.onDateChangeListener(this, mMonthPicker!!.value, mDayPicker!!.value)
        }
    }
    fun setOnDateValueChangeListener(listener: OnDateValueChangeListener){
        mOnDateValueChangeListener = listener
    }

    fun setValue(month: Int, day: Int){
        // Month and then the day range must be set before day, because the day setter clamps
        // against monthValue and the day wheel wraps a day above its old maxValue.
        monthValue = month
        updateDayPickerMaxValue()
        dayValue = day
    }

    /**
     * Reads 1 while the month wheel has not been found.
     */
    var monthValue : Int
        get() {
            return mMonthPicker?.let{
                it.value
            }?: 1
        }
        set (month) {
            // Out-of-range months are clamped: 0 gives 1 and 13 gives 12.
            val m = Math.max(1, Math.min(12, month))
            mMonthPicker!!.value = m
        }
    var dayValue : Int
        get() {
            return mDayPicker?.let{
                it.value
            }?: 1
        }
        set (day) {
            // Example: for month 4, which has 30 days, a day of 31 becomes 30.
            val d = Math.max(1, Math.min(getActualMaximum(monthValue), day))
            mDayPicker!!.value = d
        }

    /**
     * Uses the current year, so month 2 yields 29 in a leap year and 28 otherwise. The 1-based
     * month becomes Calendar's 0-based month, and day 1 is set so the date cannot roll into the
     * next month.
     */
    fun getActualMaximum(month: Int) : Int {
        mCalender = Calendar.getInstance()
        mCalender!!.set(mCalender!!.get(Calendar.YEAR), month - 1, 1)

        return Math.max(mCalender!!.getActualMaximum(Calendar.DATE), 28)
    }
    private fun updateDayPickerMaxValue() {
        mMonthPicker?.let {monthPicker ->
            mDayPicker?.let {dayPicker ->
                dayPicker.maxValue = Math.max(getActualMaximum(monthPicker.value), 28)
                dayPicker.setWrapSelectorWheel(mWrapSelectorWheel)
            }
        }
    }

    /**
     * Stores the flag so later day-range updates keep it, then passes it to both wheels.
     */
    override fun setWrapSelectorWheel(wrapSelectorWheel: Boolean) {
        mWrapSelectorWheel = wrapSelectorWheel
        //各CustomNumberPickerのwrapの値に渡す
        mMonthPicker?.let{ it.setWrapSelectorWheel(wrapSelectorWheel) }
        mDayPicker?.let{ it.setWrapSelectorWheel(wrapSelectorWheel) }
    }
}
