/*
 * Wraps an inflated radio-cell layout so the whole cell acts as a Checkable. Every constructor
 * inflates the child layout, and the checked state is read from and written to the RadioButton
 * found inside it.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.RadioButton
import android.widget.RelativeLayout
import jp.co.torsavio.rinnaicontrolapplib.R

class RadioCellLayout : RelativeLayout, Checkable {
    private var _radioBtn : RadioButton? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initialize()
    }

    constructor(context: Context): super(context) {
        initialize()
    }

    /**
     * The layout is inflated with a null root and then added as a child of this cell. The button
     * is looked up only after addView so that findViewById can reach it.
     */
    private fun initialize() {
        val view = inflate(getContext(), R.layout.parts_radiocell, null)
        this.addView(view)
        _radioBtn = findViewById(R.id.radio_button)
    }

    override fun toggle() {
    }

    override fun setChecked(checked: Boolean) {
        _radioBtn!!.setChecked(checked)
    }

    override fun isChecked(): Boolean = _radioBtn!!.isChecked
}
