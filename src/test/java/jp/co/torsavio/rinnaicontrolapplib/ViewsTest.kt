/*
 * Drives the library's custom views the way a screen would: it sets state, taps, clicks, measures
 * and draws them, then checks the resulting drawable resources, visibility, enabled state and
 * drawn geometry. Drawing goes onto Recorder, a Canvas subclass that keeps only line points, arc
 * angles and bitmap calls, so graph assertions compare exact coordinates. drawn always lays a view
 * out at 200 by 200 first, which fixes the coordinate space that every drawing expectation is
 * worked out in. List tests measure real ListViews to check row checking and height growth.
 */
package jp.co.torsavio.rinnaicontrolapplib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The views, driven as a screen would drive them. */
@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    /** A canvas that notes what a view draws on it. */
    class Recorder : Canvas() {
        // Each arc and bitmap call, in drawing order.
        val ops = mutableListOf<String>()
        // Only the last drawLines call is kept, copied from offset for count floats, so each group
        // of four is x1, y1, x2, y2.
        var lines: FloatArray? = null
        var lineColor = 0
        override fun drawLines(pts: FloatArray, offset: Int, count: Int, paint: Paint) { lines = pts.copyOfRange(offset, offset + count); lineColor = paint.color }
        override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) { ops += "arc $startAngle $sweepAngle" }
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { ops += "bitmap" }
    }

    /**
     * A new Recorder on each call, so ops and lines hold only what this one draw produced.
     */
    private fun View.drawn() = Recorder().also { layout(0, 0, 200, 200); draw(it) }

    /**
     * A down event and an up event at the same spot, 50 ms apart, sent straight to the view as a
     * single tap.
     */
    private fun View.tap() {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    /**
     * Reads the resource id that the view's background was loaded from, or, for an ImageView with
     * no background, the id of its drawable.
     */
    private fun resId(v: View) = shadowOf(v.background ?: (v as android.widget.ImageView).drawable).createdFromResId

    @Test
    fun toggleSwitchSetsAndLetsItsListenerVeto() {
        val asked = mutableListOf<Boolean>()
        // Each switch starts on and is tapped once; the listener receives the requested value,
        // false, and its return value decides whether the switch changes.
        fun switch(allow: Boolean) = ToggleSwitch(ctx).apply {
            setSwitch(true)
            onSwitchChangedListener = object : ToggleSwitch.OnSwitchChangeListener {
                override fun onSwitchChanging(sender: ToggleSwitch, sw: Boolean): Boolean { asked += sw; return allow }
            }
            tap()
        }
        // Returning false keeps the switch on; returning true lets it turn off.
        assertTrue(switch(false).getSwitch())
        assertFalse(switch(true).getSwitch())
        // Each of the two taps asked for false exactly once.
        assertEquals(listOf(false, false), asked)
    }

    @Test
    fun operationIconShowsItsStates() {
        val icon = OperationIcon(ctx)
        // STATE_ON shows icon_move_on and starts an animation, and turning isAnimation off clears
        // that animation.
        icon.iconState = OperationIcon.STATE_ON
        assertEquals(R.drawable.icon_move_on, resId(icon))
        assertNotNull(icon.animation)
        icon.isAnimation = false
        assertNull(icon.animation)
        icon.iconState = OperationIcon.STATE_RESERVATION
        assertEquals(R.drawable.icon_reservation, resId(icon))
        icon.iconState = OperationIcon.STATE_OFF
        assertEquals(R.drawable.icon_move_off, resId(icon))
    }

    @Test
    fun bathDryerCellFollowsPowerAndConnectionAndAsksBeforeStopping() {
        val cell = BathDryerCell(ctx)
        val button = cell.findViewById<Button>(R.id.power_button)
        val icon = cell.findViewById<OperationIcon>(R.id.operation_icon)
        val status = cell.findViewById<TextView>(R.id.status_txt)
        cell.setStatusText("運転中")
        cell.setIsPower(true)
        // allow is read on every click, so changing it between clicks changes the outcome.
        var allow = false
        cell.setOnStatusChangeListener(object : BathDryerCell.OnStatusChangeListener {
            override fun onStatusStopChange(sender: BathDryerCell?) = allow
        })
        // When the listener refuses the stop, the status text, the enabled button and the on icon
        // all stay as they were.
        button.performClick()
        assertEquals("運転中", status.text.toString())
        assertEquals(listOf(true, OperationIcon.STATE_ON), listOf(button.isEnabled, icon.iconState))
        allow = true
        // When the stop is allowed, the status shows the off text, the button is disabled and the
        // icon turns off.
        button.performClick()
        assertEquals(ctx.getString(R.string.status_off), status.text.toString())
        assertEquals(listOf(false, OperationIcon.STATE_OFF), listOf(button.isEnabled, icon.iconState))
        cell.setIsPower(true)
        // A lost connection hides the status and the icon and disables the button even with power
        // on; reconnecting restores all three.
        cell.setIsDeviceConnected(false)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, false), listOf(status.visibility, icon.visibility, button.isEnabled))
        cell.setIsDeviceConnected(true)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, true), listOf(status.visibility, icon.visibility, button.isEnabled))
    }

    @Test
    fun timerCircleDrawsTheWindowOrOneIcon() {
        val circle = TimerCircle(ctx)
        // 22:00 to 06:00 draws one arc starting at 240 degrees; its 120-degree sweep is the eight
        // hours as a share of 24. 255, 255 in the end pair leaves one bitmap, and 255 in all four
        // values draws nothing.
        circle.setTime(22, 0, 6, 0)
        assertEquals(listOf("arc 240.0 120.0"), circle.drawn().ops)
        circle.setTime(6, 0, 255, 255)
        assertEquals(listOf("bitmap"), circle.drawn().ops)
        circle.setTime(255, 255, 255, 255)
        assertEquals(emptyList<String>(), circle.drawn().ops)
    }

    @Test
    fun graphsDrawTheirDataOnlyWhenShown() {
        val graph = GraphCanvasView(ctx)
        // Type 0, scale 2 and three values; nothing is drawn until showCanvas(true).
        graph.initGraphData(0, 2f, arrayListOf(10f, 20f, 30f))
        assertNull(graph.drawn().lines)
        graph.showCanvas(true)
        val g = graph.drawn()
        // Two segments, (42,8)-(124,18) and (124,18)-(206,28): the middle point appears twice
        // because every segment lists both of its ends.
        assertArrayEquals(floatArrayOf(42f, 8f, 124f, 18f, 124f, 18f, 206f, 28f), g.lines, 0f)
        assertEquals(ctx.getColor(R.color.graph_red), g.lineColor)
        // A month of daily points: one segment per day after the first.
        graph.initGraphData(2, 1f, ArrayList((1..31).map { it.toFloat() }))
        assertEquals(30 * 4, graph.drawn().lines!!.size)
        val target = TargetGraphCanvasView(ctx)
        // Twelve values, 50 to 61, under keys 0 to 11.
        val data = SparseArray<Float>().apply { for (i in 0..11) put(i, 50f + i) }
        target.initGraphData(1, 1f, data)
        target.showCanvas(true)
        val t = target.drawn()
        // From the baseline to the first point, then point to point.
        assertArrayEquals(floatArrayOf(2f, 149f, 21f, 51f, 21f, 51f, 62f, 52f), t.lines!!.copyOf(8), 0f)
        // 48 floats make twelve segments: one from the baseline plus eleven between the twelve
        // points. The last float, 62, is the y of the final point.
        assertEquals(48, t.lines!!.size)
        assertEquals(62f, t.lines!![47])
        assertEquals(ctx.getColor(R.color.graph_blue), t.lineColor)
        // No water in the first two columns: the line rises from the baseline where water starts.
        data.put(0, 1048559f)
        data.put(1, 1048559f)
        target.initGraphData(1, 1f, data)
        // The rise starts on the baseline (149) at x 62, the column just before the first value,
        // and ends at the point (103, 53).
        assertArrayEquals(floatArrayOf(62f, 149f, 103f, 53f), target.drawn().lines!!.copyOf(4), 0f)
    }

    @Test
    fun floorHeatingLevelShowsLevelsZeroToNine() {
        val layout = FloorHeatingLevelLayout(ctx)
        val memory = layout.findViewById<View>(R.id.memory_view)
        // Level 3 selects img_floor_memory_3; 12 is outside zero to nine and leaves the image
        // unchanged.
        layout.setLevelImage(3)
        assertEquals(R.drawable.img_floor_memory_3, resId(memory))
        layout.setLevelImage(12)
        assertEquals(R.drawable.img_floor_memory_3, resId(memory))
    }

    @Test
    fun checkableRowsFollowTheListChoice() {
        val list = ListView(ctx)
        // In single-choice mode the list checks one row, and each row must reflect that checked
        // state in its own radio button.
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = FamilyStructureAdapter(ctx)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // The list is measured and laid out first so that row 2 exists as a child to click.
        list.performItemClick(list.getChildAt(2), 2, 2)
        val row = list.getChildAt(2) as RadioCellLayout
        assertTrue(row.isChecked)
        assertTrue(row.findViewById<RadioButton>(R.id.radio_button).isChecked)
        assertFalse((list.getChildAt(0) as RadioCellLayout).isChecked)
        // Calling toggle on a checked city row leaves its radio button checked.
        val city = CityCellLayout(ctx)
        city.isChecked = true
        city.toggle()
        assertTrue(city.findViewById<RadioButton>(R.id.radio_button).isChecked)
    }

    @Test
    fun rnListViewGrowsToHoldEveryRow() {
        val rows = object : BaseAdapter() {
            override fun getCount() = 6
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                View(ctx).apply { layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50) }
        }
        val list = RNListView(ctx)
        // The list gets a 100-pixel layout height and is measured at exactly 100. Six 50-pixel
        // rows with no divider still make RNListView set its own height to 300 to hold every row.
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
        list.dividerHeight = 0
        list.adapter = rows
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals(300, list.layoutParams.height)
    }
}
