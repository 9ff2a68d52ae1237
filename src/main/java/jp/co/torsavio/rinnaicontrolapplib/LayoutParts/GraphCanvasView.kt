package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View

import java.nio.FloatBuffer
import java.util.ArrayList

import jp.co.torsavio.rinnaicontrolapplib.R

class GraphCanvasView : View {
	private val CAPACITY = 100
	private var _graphType: Int = 0
	private var _dp: Float = 0f
	private val _paint = Paint()
	private var _fbGraph: FloatBuffer? = null
	private var _fbPointer: FloatBuffer? = null
	private var _isVisible: Boolean = false

	constructor(context: Context): super(context)

	constructor(context: Context, attrs: AttributeSet): super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, style: Int): super(context, attrs, style)

	fun showCanvas(flag: Boolean) {
		_isVisible = flag
		invalidate()
	}

	/**
	 * Builds one line segment per pair of neighbouring values, so a list of n values gives n - 1
	 * segments and an empty or single-value list draws nothing. The buffers grow past CAPACITY for
	 * long lists.
	 */
	fun initGraphData(graph_type: Int, dp: Float, list: ArrayList<Float>) {
		_graphType = graph_type
		_dp = dp
		_fbGraph = FloatBuffer.allocate(maxOf(CAPACITY, list.size * 4))
		_fbPointer = FloatBuffer.allocate(maxOf(CAPACITY, list.size * 2))
		var x1: Float
		var y1: Float
		var x2: Float
		var y2: Float

		for (i in 0 until list.size-1) {
			y1 = list[i]
			y2 = list[i+1]
			if (_graphType != 2) {
				// Positions are in dp before scaling: i = 0 gives 21 and i = 1 gives 62, so points
				// are 41 dp apart.
				x1 = 21f + (i*41f)
				x2 = 21f + ((i+1)*41f)
				// draw line
				_fbGraph!!.put(x1*_dp)
				// Y values are taken as pixels and only shifted up by one dp.
				_fbGraph!!.put(y1 - (1*dp))
				_fbGraph!!.put(x2*_dp)
				_fbGraph!!.put(y2 - (1*dp))
				// pointer position
				_fbPointer!!.put(x1*_dp)
				_fbPointer!!.put(y1)
			} else {
				// Type 2 packs points closer: i = 0 gives 5 and i = 1 gives 17, 12 dp apart.
				x1 = 5f + (i*12f)
				x2 = 5f + ((i+1)*12f)
				// draw line
				_fbGraph!!.put(x1*_dp)
				_fbGraph!!.put(y1 - (1*dp))
				_fbGraph!!.put(x2*_dp)
				_fbGraph!!.put(y2 - (1*dp))
				// pointer position
				_fbPointer!!.put(x1*_dp)
				_fbPointer!!.put(y1)
			}

		}
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		// When hidden, clears the canvas and draws no lines.
		if (!_isVisible) {
			canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
			return
		}
		// Line width is 2 dp in pixels.
		_paint.strokeWidth     = _dp * 2f
		_paint.isAntiAlias      = true
        _paint.strokeCap        = Paint.Cap.ROUND
		// For types other than 0, 1 and 2 the paint keeps its previous color.
		if (_graphType == 0) {
			_paint.color        = resources.getColor(R.color.graph_red)
		} else if (_graphType == 1) {
			_paint.color        = resources.getColor(R.color.graph_blue)
		} else if (_graphType == 2) {
			_paint.color = resources.getColor(R.color.graph_light_blue)
		}
		// Only the segments written, not the unused tail of the buffer.
		canvas?.drawLines(_fbGraph!!.array(), 0, _fbGraph!!.position(), _paint)
    }

}
