/*
 * Fills each list row from a RadioCellData, setting the title text and showing or hiding an
 * underline, and reuses recycled rows instead of inflating new ones.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import jp.co.torsavio.rinnaicontrolapplib.R

open class RadioCellAdapter (context: Context, textViewResourceId: Int, objects: List<RadioCellData>) : ArrayAdapter<RadioCellData>(context, textViewResourceId, objects) {
    private val layoutInflater_: LayoutInflater

    init {
        layoutInflater_ = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

        /**
         * Rows always come from layout_radio_list, so the resource id given to the constructor
         * does not shape these rows.
         */
        override fun getView(position:Int, convertView:View?, parent:ViewGroup):View {
            var cv = convertView
            val item = getItem(position)

            if(cv == null){
                cv = layoutInflater_.inflate(R.layout.layout_radio_list, null)
            }

            val titleView = cv!!.findViewById(R.id.title_txt) as TextView
            titleView.text = item!!.textData

            val underLineView: View = cv.findViewById(R.id.underLine_view)
            // A null flag throws here. INVISIBLE keeps the line's space, so rows with and without
            // the line stay the same height.
            val flag = item.lineHiddenFlag!!
            if (flag == true) {
                underLineView.visibility = View.INVISIBLE
            } else {
                underLineView.visibility = View.VISIBLE
            }

            return cv
        }
}
