/*
 * Draws a line graph from y values held in a SparseArray, scaled by a density factor.
 * initGraphData must run first: it turns the values into line-segment endpoints in a FloatBuffer.
 * onDraw then passes the filled part of that buffer to Canvas.drawLines, in a color picked by
 * graph type. showCanvas switches drawing on or off, and while drawing is off the canvas is
 * cleared.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import java.nio.FloatBuffer
import jp.co.torsavio.rinnaicontrolapplib.R

class TargetGraphCanvasView : View {
    /**
     * Pixels per dp, multiplied into every x coordinate and offset and into the stroke width.
     */
    private var _dp : Float = 0f
    private var _fbGraph : FloatBuffer? = null
    private var _fbPointer : FloatBuffer? = null
    private var _graphType : Int = 0

    private val _paint = Paint()
    private var _isVisible : Boolean = false

    /**
     * Floats per buffer. One run writes at most one 4-float lead-in segment plus 4 floats for each
     * of the 11 pairs, 48 in all. The pointer buffer gets half that, 24.
     */
    private val CAPACITY = 100

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
    }

    public fun showCanvas(flag: Boolean) {
        _isVisible = flag
        invalidate()
    }

    /**
     * Each step i pairs list[i] with list[i+1] for i from 0 to 10, so keys 0 through 11 are read.
     * The y values are used as pixels as given, while x comes from the index: 41 dp per step with
     * a 21 dp offset, or 12 dp and 5 dp for type 2.
     */
    public fun initGraphData(graph_type: Int, dp: Float, list: SparseArray<Float>) {
        _graphType = graph_type
        _dp = dp
        _fbGraph = FloatBuffer.allocate(CAPACITY)
        _fbPointer = FloatBuffer.allocate(CAPACITY)
        // isOut makes the lead-in segment from the baseline at y = 149 dp happen at most once per
        // call; once it is true, no later branch adds another.
        var isOut = false
        for(i in 0..10) {
            val index1 :Int = i
            val index2 :Int = i+1
            val target1 = list.get(index1)
            val target2 = list.get(index2)
            if(!target1.equals(1048559f) && target2.equals(1048559f)) {
                // 無通水領域からの水始まり
                if(isOut == false) {
                    // At the first index the lead-in starts at x = 2 dp; otherwise it starts one
                    // step to the left. For example, i = 3 with dp = 2 runs from x =
                    // 2*(3*41+21-41) = 206 to 2*144 = 288.
                    if(i == 0) {
                        _fbGraph!!.put(dp * (2))
                        _fbGraph!!.put(dp * (149))
                        _fbGraph!!.put(_dp * (index1 * 41 + 21))
                        _fbGraph!!.put(target1 + dp * (1))

                        _fbPointer!!.put(0f)
                        _fbPointer!!.put(dp * (148))
                    } else {
                        _fbGraph!!.put(_dp * (index1 * 41 + 21 - 41))
                        _fbGraph!!.put(dp * (149))
                        _fbGraph!!.put(_dp * (index1 * 41 + 21))
                        _fbGraph!!.put(target1 + dp * (1))

                        _fbPointer!!.put(_dp * (index1 * 41 + 21 - 41))
                        _fbPointer!!.put(dp * (148))
                    }
                    isOut = true
                }
            } else if (target1.equals(1048559f) && !target2.equals(1048559f)) {
                // 水から無通水領域からの水切りで水領域が途切れられている
                if(isOut == false) {
                    _fbGraph!!.put(_dp * (index1 * 41 + 21))
                    _fbGraph!!.put(dp * (149))
                    _fbGraph!!.put(_dp * (index2 * 41 + 21))
                    _fbGraph!!.put(target2 + dp * (1))
                    _fbPointer!!.put(_dp * (index1 * 41 + 21))
                    _fbPointer!!.put(dp * (148))

                    isOut = true
                }
            }
            // A pair where both values equal 1048559f adds no segment, leaving a gap in the line.
            if (target1.equals(1048559f) && target2.equals(1048559f)) {
                // 通水不可用
            } else {
                // 無通水領域からの水始まり
                if(isOut == false) {
                    if(i == 0) {
                        _fbGraph!!.put(dp * (2))
                        _fbGraph!!.put(dp * (149))
                        _fbGraph!!.put(_dp * (index1 * 41 + 21))
                        _fbGraph!!.put(target1 + dp * (1))

                        _fbPointer!!.put(0f)
                        _fbPointer!!.put(dp * (148))
                    } else {
                        _fbGraph!!.put(_dp * (index1 * 41 + 21 - 41))
                        _fbGraph!!.put(dp * (149))
                        _fbGraph!!.put(_dp * (index1 * 41 + 21))
                        _fbGraph!!.put(target1 + dp * (1))

                        _fbPointer!!.put(_dp * (index1 * 41 + 21 - 41))
                        _fbPointer!!.put(dp * (148))
                    }
                    isOut = true
                }

                // Types other than 2 place points 41 dp apart and shift y down by 1 dp. Type 2
                // places them 12 dp apart starting at 5 dp and shifts y up by 1 dp; for example,
                // index 1 of type 2 with dp = 3 gives x = 3*(1*12+5) = 51.
                if(_graphType != 2) {
                    // 給湯/シャワー/ふろのグラフ
                    _fbGraph!!.put(_dp * (index1 * 41 + 21))
                    _fbGraph!!.put(target1 + dp * (1))
                    _fbGraph!!.put(_dp * (index2 * 41 + 21))
                    _fbGraph!!.put(target2 + dp * (1))
                    _fbPointer!!.put(_dp * (index1 * 41 + 21))
                    _fbPointer!!.put(target1)
                } else {
                    // 時間グラフ
                    _fbGraph!!.put(_dp * (index1 * 12 + 5))
                    _fbGraph!!.put(target1 - dp * (1))
                    _fbGraph!!.put(_dp * (index2 * 12 + 5))
                    _fbGraph!!.put(target2 - dp * (1))
                    _fbPointer!!.put(_dp * (index1 * 12 + 5))
                    _fbPointer!!.put(target1)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(_isVisible == false) {
            // PorterDuff CLEAR erases the view's area to transparent, so a hidden graph shows
            // nothing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return
        }
        // The stroke is 2 dp wide with round caps, so segments that share an endpoint meet without
        // a visible notch.
        _paint.setStrokeWidth(_dp * 2.0f);
        _paint.setAntiAlias(true);
        _paint.setStrokeCap(Paint.Cap.ROUND)

        // Graph types outside 0 to 2 keep whatever color the paint last had, which is black for a
        // fresh Paint.
        when(_graphType) {
            0 -> {
                _paint.color = resources.getColor(R.color.graph_red)
            }
            1 -> {
                _paint.color = resources.getColor(R.color.graph_blue)
            }
            2 -> {
                _paint.color = resources.getColor(R.color.graph_light_blue)
            }
        }
        // Needs initGraphData to have run before the view is shown. Only the segments written are
        // drawn, not the unused tail of the buffer.
        canvas.drawLines(_fbGraph!!.array(), 0, _fbGraph!!.position(), _paint)
    }

}
