package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * Resource id 0 is passed because getView inflates its own row layout and ignores the adapter's.
 */
class DrawerMenuAdapter(context: Context) : ArrayAdapter<DrawerMenuData>(
    context,
    0,
    createColmunArray(context,context)
) {
    private val mLayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    //レイアウトファイルからViewを生成
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val drawerMenuData = getItem(position)

        // An existing row view is reused and only its icon and title are rewritten. A new one is
        // inflated only when none is passed in.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.parts_drawercell, null)
        }
        //View内のImageViewにアイコンを設定
        val menuIconView = convertView!!.findViewById<View>(R.id.icon_img) as ImageView
        menuIconView.setImageResource(drawerMenuData!!.menuIconResId)
        //View内のTextViewにタイトルを設定
        val menuTitleView = convertView.findViewById<View>(R.id.title_txt) as TextView
        menuTitleView.text = drawerMenuData.title
        return convertView
    }
}
