package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

class RNListView : ListView {
    constructor(ct: Context) : super(ct) {}
    constructor(ct: Context, attrs: AttributeSet) : super(ct, attrs) {}
    constructor(ct: Context, attrs: AttributeSet, defStyle: Int) : super(ct, attrs, defStyle) {}

    // Measures with an unbounded height so all items are laid out, then fixes the height to the result
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MAX_VALUE shr 2 keeps the size within the bits a MeasureSpec leaves beside its two mode
        // bits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))

        // Writing the result back pins the height to the full item list.
        layoutParams.height = measuredHeight
    }
}
