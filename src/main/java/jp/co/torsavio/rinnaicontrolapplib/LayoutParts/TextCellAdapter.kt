/*
 * Shows a list of TextCellData rows, each with a title, a value and a unit, plus an underline
 * whose look depends on the row's flag. getView reuses a passed-in row view or inflates one of two
 * layouts chosen by the constructor's height flag. It then fills the three text views and switches
 * between the two underline views. refleshItemList copies a new list into _sourceList and replaces
 * the adapter's contents with it.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

class TextCellAdapter(context: Context, textViewResourceId: Int, objects: MutableList<TextCellData>, private val _heightFlag: Boolean?) : ArrayAdapter<TextCellData>(context, textViewResourceId, objects) {
    private val layoutInflater_: LayoutInflater
    private var _sourceList: MutableList<TextCellData>

    init {
        layoutInflater_ = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The rows are copied into a separate list, so later edits to the caller's list do not
        // reach _sourceList.
        _sourceList = ArrayList<TextCellData>(objects)
    }

    override fun getView(position: Int, convertView: View?, parent:ViewGroup):View {
        // 指定した位置のデータを取得
        val item = getItem(position)

        var view = convertView
        if(view == null) {
            // The flag must be non-null whenever no recycled view is passed in; true picks the 48
            // layout. It is only read when inflating, so a reused view keeps the layout it was
            // first built with.
            when(_heightFlag!!) {
                true  -> {view = layoutInflater_.inflate(R.layout.parts_unitcell_48,null)}
                false -> {view = layoutInflater_.inflate(R.layout.parts_unitcell,null)}
            }
        }
        // TextView にデータを表示させる
        val titleTxt  = view!!.findViewById<View>(R.id.title_txt) as TextView
        titleTxt.text = item!!.titleTxt
        val dataTxt  = view!!.findViewById<View>(R.id.data_txt) as TextView
        dataTxt.text = item!!.dataTxt
        val unitTxt  = view!!.findViewById<View>(R.id.unit_txt) as TextView
        unitTxt.text = item!!.unitTxt
        val underLineView = view!!.findViewById<View>(R.id.underLine_view)
        val underLineEnd  = view!!.findViewById<View>(R.id.underLine_end)  as ImageView
        // lineHiddenFlag must have been set through setUnderLIneFlag before the row is shown. With
        // true, underLineView is hidden and the end image is shown; with false, it is the other
        // way round.
        when(item!!.lineHiddenFlag!!) {
            true  -> {
                underLineView.visibility = View.INVISIBLE
                underLineEnd.visibility  = View.VISIBLE
            }
            false -> {
                underLineView.visibility = View.VISIBLE
                underLineEnd.visibility  = View.INVISIBLE
            }
        }

        // 完成したオブジェクトを return
        return view
    }

    fun refleshItemList(itemList: MutableList<TextCellData>) {
        _sourceList.clear()
        // The old copy is cleared and a fresh copy takes its place, so the caller's list is never
        // modified here.
        _sourceList = ArrayList(itemList)
        // The shown rows follow, and the list view is told of the change.
        clear()
        addAll(_sourceList)
    }
}
