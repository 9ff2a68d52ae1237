/*
 * Fills list rows from TextCellData: it reuses the recycled row or inflates a new parts_usercell
 * row, then sets the title text, the data text and whether the underline shows.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

class UserCellAdapter(context: Context, textViewResourceId: Int, objects: List<TextCellData>): ArrayAdapter<TextCellData>(context, textViewResourceId, objects) {

    private val layoutInflater_: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // 受け取ったビューがnullなら新しくビューを生成
        var convertView = convertView
        // The !! throws if the list holds a null at this position.
        val item: TextCellData = getItem(position)!!

        if (convertView == null) {
            // A recycled view is used as it is, so every field below must be set again for each
            // row.
            convertView = layoutInflater_.inflate(R.layout.parts_usercell, null)
        }

        //タイトル
        val titleTxt = convertView!!.findViewById<View>(R.id.title_txt) as TextView
        titleTxt.text = item.titleTxt
        //データ
        val dataTxt = convertView.findViewById<View>(R.id.contents_txt) as TextView
        dataTxt.text = item.dataTxt
        //下線
        val underLineView = convertView.findViewById<View>(R.id.underLine_view)
        // The !! throws when the flag is null. INVISIBLE hides the underline but keeps its space,
        // so row heights stay the same.
        if (item.lineHiddenFlag!!) {
            underLineView.visibility = View.INVISIBLE
        } else {
            underLineView.visibility = View.VISIBLE
        }

        return convertView
    }
}
