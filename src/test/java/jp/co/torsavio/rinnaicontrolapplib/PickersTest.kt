/*
 * Robolectric tests for the picker views on their own. Each test sets values and checks that
 * out-of-range input is clamped or kept. It then turns a wheel with turn and checks the value the
 * picker's own listener reports.
 */
package jp.co.torsavio.rinnaicontrolapplib

import android.widget.NumberPicker
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The value pickers on their own, as a screen would place them. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    private val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    /** Turns a wheel to [v] the way a user's scroll does: the value changes, then the wheel notifies. */
    private fun android.view.View.turn(id: Int, v: Int) {
        val wheel = findViewById<NumberPicker>(id)
        val old = wheel.value
        // NumberPicker.setValue does not call the change listener, so the next line fires it by
        // hand, as a scroll would.
        wheel.value = v
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, old, v)
    }

    @Test
    fun dateDaysFollowTheMonthAndChangesReachTheListener() {
        val picker = DateValuePicker(ctx)
        val seen = mutableListOf<String>()
        picker.setOnDateValueChangeListener(object : DateValuePicker.OnDateValueChangeListener {
            override fun onDateChangeListener(view: DateValuePicker, month: Int, day: Int) { seen += "$month/$day" }
        })
        picker.setValue(1, 31)
        picker.turn(R.id.picker_month, 4)
        // Turning to April drops the day wheel's maximum to 30.
        assertEquals(30, picker.findViewById<NumberPicker>(R.id.picker_day).maxValue)
        picker.turn(R.id.picker_day, 12)
        // Day 31 is clamped to 30 before the first report, so the listener sees "4/30".
        assertEquals(listOf("4/30", "4/12"), seen)
        picker.setValue(12, 31)
        assertEquals(listOf(12, 31), listOf(picker.monthValue, picker.dayValue))
        picker.setValue(13, 0)
        // Month 13 is clamped to 12, and day 0 is raised to 1.
        assertEquals(listOf(12, 1), listOf(picker.monthValue, picker.dayValue))
    }

    @Test
    fun timePickerClampsPerTypeAndReportsBothWheels() {
        val picker = TimeValuePicker(ctx)
        picker.setValue(30, -5)
        // In the default type, hour 30 is clamped to 23 and minute -5 is raised to 0.
        assertEquals(listOf(23, 0), listOf(picker.getHourValue(), picker.getMinutesValue()))
        picker.setPickerType(TimeValuePicker.PICKER_TYPE_TIMER_SELECT)
        picker.setValue(30, 70)
        // In timer-select mode, the same hour 30 and minute 70 come back as 24 and 6.
        assertEquals(listOf(24, 6), listOf(picker.getHourValue(), picker.getMinutesValue()))
        val hours = picker.findViewById<NumberPicker>(R.id.picker_hour).displayedValues
        // The hour wheel in this mode starts with "--", followed by "0" through "23".
        assertEquals(listOf("--", "0", "23"), listOf(hours[0], hours[1], hours[24]))
        var seen = ""
        picker.setOnTimeValueChangeListener(object : TimeValuePicker.OnTimeValueChangeListener {
            override fun onTimeChangeListener(view: TimeValuePicker, hour: Int, minutes: Int) { seen = "$hour:$minutes" }
        })
        picker.turn(R.id.picker_minutes, 3)
        // Only the minute wheel moved, yet the report carries both wheels, including hour 24.
        assertEquals("24:3", seen)
    }

    @Test
    fun timerBasePickerHasBothTypes() {
        val picker = TimerBasePicker(ctx)
        picker.setValue(25, 75)
        // In the default type, 25:75 is clamped to 23:59.
        assertEquals(listOf(23, 59), listOf(picker.hourValue, picker.minutesValue))
        picker.setPickerType(TimerBasePicker.PICKER_TYPE_TIMER_SELECT)
        picker.setValue(5, 3)
        assertEquals(listOf(5, 3), listOf(picker.hourValue, picker.minutesValue))
        val minutes = picker.findViewById<NumberPicker>(R.id.picker_minutes)
        // In timer-select mode, the minute wheel shows six labels in steps of ten.
        assertArrayEquals(arrayOf("00", "10", "20", "30", "40", "50"), minutes.displayedValues)
        picker.setPickerType(TimerBasePicker.PICKER_TYPE_TIME)
        // Switching back to the time type restores a minute wheel that runs to 59.
        assertEquals(59, minutes.maxValue)
        var seen = ""
        picker.setOnTimeValueChangeListener(object : TimerBasePicker.OnTimeValueChangeListener {
            override fun onTimeChangeListener(view: TimerBasePicker, hour: Int, minutes: Int) { seen = "$hour:$minutes" }
        })
        picker.turn(R.id.picker_hour, 8)
        // Turning only the hour wheel reports the kept minute value 3 with the new hour.
        assertEquals("8:3", seen)
    }

    @Test
    fun levelPickerStaysWithinOneToItsMaximum() {
        val picker = LevelValuePicker(ctx)
        picker.setMaxLevelValue(5)
        picker.levelValue = 7
        picker.levelValue = 0
        // With the maximum set to 5, 0 is raised to 1. The earlier 7 is simply overwritten.
        assertEquals(1, picker.levelValue)
        picker.levelValue = 4
        assertEquals(4, picker.levelValue)
        var seen = 0
        picker.setOnLevelValueChangeListener(object : LevelValuePicker.OnLevelValueChangeListener {
            override fun OnLevelChangeListener(view: LevelValuePicker, value: Int) { seen = value }
        })
        picker.turn(R.id.picker_value, 2)
        assertEquals(2, seen)
    }

    @Test
    fun percentagePickerOffersTheRangeInSteps() {
        val picker = PercentageValuePicker(ctx)
        picker.setValueRange(10, 100, 20)
        // The steps from 10 by 20 stop at 90, because 110 would pass the upper bound of 100.
        assertArrayEquals(arrayOf("10", "30", "50", "70", "90"), picker.findViewById<NumberPicker>(R.id.picker_percentage).displayedValues)
        picker.setValue(50)
        picker.setValue(60)
        // 60 is not one of the steps, so the value stays 50.
        assertEquals(50, picker.value)
        var seen = 0
        picker.setOnPercentageValueChangeListener(object : PercentageValuePicker.OnPercentageValueChangeListener {
            override fun onPercentageChangeListener(view: PercentageValuePicker, value: Int) { seen = value }
        })
        picker.turn(R.id.picker_percentage, 4)
        // Wheel index 4 is the fifth label, so the listener gets 90.
        assertEquals(90, seen)
    }
}
