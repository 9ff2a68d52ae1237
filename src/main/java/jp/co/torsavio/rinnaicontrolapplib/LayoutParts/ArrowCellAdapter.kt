/*
 * Turns a list of ArrowCellData into list rows built from the parts_arrowcell layout. Each row
 * shows the item's bitmap, its text, and an underline that is hidden when the item's flag is true.
 * The inflater is fetched once in init and reused by getView, which refills a recycled row view
 * when one is passed in.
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
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

/**
 * アローセルアダプタ
 * @param context
 * @constructor
 */
class ArrowCellAdapter(context: Context, textViewResourceId:Int, objects:List<ArrowCellData>, contentsHeight:Int): ArrayAdapter<ArrowCellData>(context, textViewResourceId, objects) {

    /**
     * リストの各行のレイアウト読み込み用レイアウトインフレータ
     */
    private val layoutInflater_ :LayoutInflater

    /**
     * コンテンツの高さ
     */
    private val _contentsHeight = contentsHeight

    /**
     * 各行のビューを返すためのメソッド
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A null item at this position throws here rather than drawing an empty row.
        val data = getItem(position)!!
        var cv: View?=null

        // Rows that scroll off screen come back as convertView, and a new row is inflated only
        // when none is offered. Every field set below must therefore be set on every call, or a
        // recycled row keeps the old item's values.
        if(convertView == null) {
            cv = layoutInflater_.inflate(R.layout.parts_arrowcell, null)
        } else {
            cv = convertView

        }
        //CELLイメージ
        val iconImg: ImageView = cv!!.findViewById<View>(R.id.icon_img) as ImageView
        iconImg.setImageBitmap(data.imageData)

        //CELLタイトル
        val titleTxt: TextView = cv.findViewById<View>(R.id.title_txt) as TextView
        titleTxt.setText(data.textData)

        RNLog.d("", position.toString() + data.textData.toString() + data.lineHiddenFlag!!)

        //下線
        val underLine = cv.findViewById<View>(R.id.underLine_view)
        // The flag is force-unwrapped here and in the log line above. Each item must have had
        // setUnderLineFlag called with a non-null value before it is shown, or getView throws.
        if (data.lineHiddenFlag!!) {
            underLine.visibility = View.INVISIBLE
        } else {
            underLine.visibility = View.VISIBLE
        }
        return cv
    }

    /**
     * レイアウトインフレータの初期化
     */
    init{
        layoutInflater_ = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
