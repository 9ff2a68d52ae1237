/*
 * Shows one bathroom heater-dryer as a cell inflated from parts_bathdryer_cell, with a title, a
 * status text, an operation icon and a stop button. Two flags, power and device connection, both
 * start true. Each setter stores its flag and calls updateStatus, which redraws the icon, the
 * button and the status colour from both flags. Pressing stop asks the optional listener whether
 * to stop. On true, or when no listener is set, the status text becomes the off string and power
 * goes false, which also disables the button.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import java.util.EventListener

import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * 浴室暖房乾燥機CELL
 * @param context
 * @constructor
 */
class BathDryerCell : LinearLayout {
    private var mOnStatusChangeListener: OnStatusChangeListener? = null
    private var mIsDeviceConnected: Boolean = true
    private var mIsPower: Boolean= true

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }
    constructor(context: Context) : super(context) {
        initialize()
    }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        mOnStatusChangeListener = listener
    }

    private fun initialize() {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.parts_bathdryer_cell, this)

        val powerButton = findViewById<Button>(R.id.power_button)
        // Once power is off or the device is disconnected, updateStatus disables this button. A
        // disabled button gets no clicks, so a second stop request cannot be made until power is
        // set true again.
        powerButton.setOnClickListener() {
            // リスナ未設定時は停止を許可する
            var value = mOnStatusChangeListener?.onStatusStopChange(this) ?: true
            if(value) {
                val statusTxt = context.resources.getString(R.string.status_off)
                setStatusText(statusTxt)
                setIsPower(false)
            }
        }
    }

    /**
     * レイアウト生成
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * 表示状態を設定
     */
    private fun updateStatus() {
        val statusTxt = findViewById<TextView>(R.id.status_txt)
        val icon = findViewById<OperationIcon>(R.id.operation_icon)
        val powerButton = findViewById<Button>(R.id.power_button)
        var color: Int
        // Power picks the colour, icon and button first. The connection check below runs
        // afterwards, so a disconnected device overrides them. For example, power true but
        // disconnected ends with the icon off and hidden, the status hidden, and the button
        // disabled.
        if(mIsPower) {
            color = resources.getColor(R.color.status_active_color)
            icon.iconState = OperationIcon.STATE_ON
            powerButton.setBackgroundResource(R.drawable.bt_stop_off)
            powerButton.setEnabled(true)
        } else {
            color = resources.getColor(R.color.status_nonactive_color)
            icon.iconState = OperationIcon.STATE_OFF
            powerButton.setBackgroundResource(R.drawable.bt_stop_on)
            powerButton.setEnabled(false)
        }
        statusTxt.setTextColor(color)

        if(!mIsDeviceConnected) {
            statusTxt.setVisibility(View.INVISIBLE)
            icon.iconState = OperationIcon.STATE_OFF
            icon.setVisibility(View.INVISIBLE)
            powerButton.setBackgroundResource(R.drawable.bt_stop_on)
            powerButton.setEnabled(false)
        } else {
            statusTxt.setVisibility(View.VISIBLE)
            icon.setVisibility(View.VISIBLE)
        }
    }

    /**
     * 表示制御
     * @param title
     */
    fun setTitle(title: String) {
        val titleTxt = findViewById<TextView>(R.id.title_txt)
        titleTxt.setText(title)
    }

    /**
     * デバイス接続状態を設定
     * @param isDeviceConnected
     */
    fun setIsDeviceConnected(isDeviceConnected: Boolean) {
        // Either setter redraws from both stored flags at once, so the order in which
        // setIsDeviceConnected and setIsPower are called does not change the final look.
        mIsDeviceConnected = isDeviceConnected

        updateStatus()
    }

    /**
     * 電源スイッチ状態を設定
     * @param isPower
     */
    fun setIsPower(isPower: Boolean) {
        mIsPower = isPower
        updateStatus()
    }

    /**
     * ステータスメッセージを設定
     * @param status
     */
    fun setStatusText(status: String) {
        val statusTxt = findViewById<TextView>(R.id.status_txt)
        statusTxt.setText(status)
    }

    /**
     * 状態変更リスナ
     */
    interface  OnStatusChangeListener: EventListener {
        /**
         * Returning true lets the cell switch itself to the off state, while false leaves the cell
         * unchanged.
         */
        fun onStatusStopChange(sender: BathDryerCell?): Boolean
    }

}
