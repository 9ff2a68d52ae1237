/*
 * A region selection row that inflates parts_citycell into itself. It passes checked state to and
 * from its radio button through Checkable, so a ListView in choice mode can check and uncheck the
 * row.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.RadioButton
import android.widget.RelativeLayout

import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * 地域選択用のセルを定義するクラスファイル
 */
class CityCellLayout : RelativeLayout , Checkable {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        initialize()
    }

    constructor(context: Context):super(context){
        initialize()
    }

    /**
     * initialize sets this during construction, after this initializer has run, so the Checkable
     * methods can rely on it once the constructor has returned.
     */
    private var radioBtn: RadioButton? = null

    private fun initialize() {
        val linearLayout = inflate(context, R.layout.parts_citycell, null)
        addView(linearLayout)
        radioBtn = findViewById<RadioButton>(R.id.radio_button)
    }

    /**
     * Checkable のメソッドオーバーライド
     */
    override fun setChecked(checked: Boolean) {
        radioBtn!!.isChecked = checked
    }
    override fun isChecked(): Boolean {
        return radioBtn!!.isChecked
    }
    override fun toggle() {
    }

}
