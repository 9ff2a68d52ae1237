/*
 * Draws a 24-hour dial with a grey disc and a white inner disc, so a ring shows between them. When
 * all four time values are set, a coloured wedge from the start time to the end time fills the
 * ring. When any value is 255, only one icon is drawn on the ring, at the start time or otherwise
 * at the end time. setTime and setIsTimerEnabled only store state, and onDraw reads it the next
 * time the view draws. The icons and sizes are loaded once, in the constructors.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.R
import kotlin.math.cos
import kotlin.math.sin

class TimerCircle : View {

    private var mIsTimerEnabled = true
    private var mStartHour = 0
    private var mStartMinutes = 0
    private var mEndHour = 0
    private var mEndMinutes = 0
    /**
     * Thickness of the ring, taken from resources; the white inner disc uses a radius smaller by
     * this amount.
     */
    private var mCircleWidth = 0
    /**
     * Margin kept on every side of the dial; the icons are also offset by half of this value.
     */
    private var mPictSize = 0
    private val mPaint = Paint()
    private val mArcRect = RectF()
    private var mOnTimerOnImage: Bitmap? = null
    private var mOnTimerOffImage: Bitmap? = null
    private var mOffTimerOnImage: Bitmap? = null
    private var mOffTimerOffImage: Bitmap? = null

    constructor(context: Context): super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

    /**
     * Every constructor calls this, so the dimensions and the four icon bitmaps are ready before
     * the first onDraw.
     */
    private fun initialize() {
        mCircleWidth = this.context.resources.getDimension(R.dimen.floor_heating_circle_width).toInt()
        mPictSize = this.context.resources.getDimension(R.dimen.floor_heating_circle_pict_size).toInt()
        mOnTimerOnImage = BitmapFactory.decodeResource(resources, R.drawable.icon_ontimer_on)
        mOnTimerOffImage = BitmapFactory.decodeResource(resources, R.drawable.icon_ontimer_off)
        mOffTimerOnImage = BitmapFactory.decodeResource(resources, R.drawable.icon_offtimer_on)
        mOffTimerOffImage = BitmapFactory.decodeResource(resources, R.drawable.icon_offtimer_off)
    }

    /**
     * Picks the orange wedge or on-icons when true, and the grey wedge or off-icons when false.
     */
    fun setIsTimerEnabled(enabled: Boolean) {
        mIsTimerEnabled = enabled
    }

    /**
     * Hours and minutes for the start and end; a 255 in any of the four makes onDraw take the
     * single-icon branch.
     */
    fun setTime( sh: Int, sm: Int, eh: Int, em: Int) {
        mStartHour = sh
        mStartMinutes = sm
        mEndHour = eh
        mEndMinutes = em
    }

    override fun onDraw(canvas: Canvas?) {
        val centerX = width / 2
        // The dial is drawn centred at radius + mPictSize, which equals centerX; for example width
        // 400 and mPictSize 40 give centerX 200 and radius 160. Only the width is used, so the
        // view is treated as square.
        val radius = centerX - mPictSize
        val innerRadius = radius - mCircleWidth
        var arcColor : Int

        canvas?.drawColor(Color.TRANSPARENT)

        //時計盤の作成
        mPaint.color = 0xFFDDDDDD.toInt()
        canvas?.drawCircle(
            (radius + mPictSize).toFloat(),
            (radius + mPictSize).toFloat(),
            radius.toFloat(),
            mPaint)

        // Any one of the four values at 255 counts as the timer having no full range.
        if (mStartHour == 255 || mStartMinutes == 255 || mEndHour == 255 || mEndMinutes == 255) {
            //タイマーがオフの場合
            mPaint.color = Color.WHITE
            canvas?.drawCircle(
                (radius + mPictSize).toFloat(),
                (radius + mPictSize).toFloat(),
                innerRadius.toFloat(),
                mPaint)

            var hour : Int
            var minutes : Int
            val bitmap: Bitmap?

            if (mStartHour != 255 && mStartMinutes != 255) {
                hour = mStartHour
                minutes = mStartMinutes
                bitmap = if (mIsTimerEnabled) mOnTimerOnImage else mOnTimerOffImage
            } else if (mEndHour != 255 && mEndMinutes != 255) {
                hour = mEndHour
                minutes = mEndMinutes
                bitmap = if (mIsTimerEnabled) mOffTimerOnImage else mOffTimerOffImage
            } else {
                // -1 is the marker checked below meaning no icon is drawn.
                hour = -1
                minutes = -1
                bitmap = null
            }

            if (hour != -1 && minutes != -1) {
                //画像の挿入
                val minutes0_1440 = hour * 60f + minutes
                // Minutes of the day map to degrees, for example 6:00 gives 360 minutes and 90
                // degrees.
                val angle0_360 = (minutes0_1440 / 1440f) * 360f
                // Subtracting 90 puts 0:00 at the top, because canvas angles start at the 3
                // o'clock position and run clockwise; x and y lie on the outer circle.
                val x = cos(Math.toRadians((angle0_360 - 90).toDouble())) * radius
                val y = sin(Math.toRadians((angle0_360 - 90).toDouble())) * radius
                // Half of this offset is subtracted below, which moves the point inward to radius
                // minus half the ring width, the middle of the ring; a further half of mPictSize
                // is subtracted to get the bitmap's top-left corner.
                val imageCenterPosX = cos(Math.toRadians((angle0_360 - 90).toDouble())) * mCircleWidth
                val imageCenterPosY = sin(Math.toRadians((angle0_360 - 90).toDouble())) * mCircleWidth
                canvas?.drawBitmap(
                    bitmap!!,
                    (centerX + x - (mPictSize / 2) - imageCenterPosX / 2).toFloat(),
                    (centerX + y - (mPictSize / 2) - imageCenterPosY / 2).toFloat(),
                    mPaint)
            }
        } else {
            //タイマーがオンの場合
            //扇の作成
            arcColor = if (mIsTimerEnabled) 0xFFFFAD55.toInt() else 0xFF818181.toInt()
            mPaint.color = arcColor
            // Sets left, top, right and bottom to the dial's bounding square, inset by mPictSize.
            mArcRect[mPictSize.toFloat(), mPictSize.toFloat(), (mPictSize + radius * 2).toFloat()] = (mPictSize + radius * 2).toFloat()
            //開始角度の計算
            val startMinutes0_1440 = mStartHour * 60f + mStartMinutes
            val endMinutes0_1440 = mEndHour * 60f + mEndMinutes
            val startAngle0_360 = (startMinutes0_1440 / 1440f) * 360f
            val endAngle0_360 = (endMinutes0_1440 / 1440f) * 360f
            // When the end time is earlier than the start time, the range wraps past midnight: for
            // 22:00 (330°) to 6:00 (90°) the sweep is 30 + 90 = 120. Equal times give a sweep of
            // 0.
            val sweepAngle: Float =
                if (endMinutes0_1440 >= startMinutes0_1440) {
                    endAngle0_360 - startAngle0_360
                } else {
                    (360 - startAngle0_360) + endAngle0_360
                }
            // With useCenter true the arc is filled as a wedge; the white circle drawn next covers
            // its centre, so only the ring part stays coloured.
            canvas?.drawArc(mArcRect, startAngle0_360 - 90, sweepAngle, true, mPaint)

            //内部の円
            mPaint.color = Color.WHITE
            canvas?.drawCircle(
                (radius + mPictSize).toFloat(),
                (radius + mPictSize).toFloat(),
                innerRadius.toFloat(),
                mPaint)
        }
    }
}
