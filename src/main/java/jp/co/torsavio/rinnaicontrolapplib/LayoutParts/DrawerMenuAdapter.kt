/*
 * Builds the navigation drawer entries and renders each one as a row with an icon and a title. The
 * entry list is built once, when the adapter is created, from the device type and feature flags
 * read through RNSharedPreference. Later changes to those values show only in a new adapter.
 * getView reuses a recycled row if one is given and otherwise inflates parts_drawercell.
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
import jp.co.torsavio.rinnaicontrolapplib.manager.RNDevice
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * Resource id 0 is passed because getView inflates its own row layout instead of using
 * ArrayAdapter's.
 */
class DrawerMenuAdapter(context: Context) : ArrayAdapter<DrawerMenuData>(
    context,
    0,
    context.createColmunArray(context)
) {
    private val mLayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    //レイアウトファイルからViewを生成
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val drawerMenuData = getItem(position)

        // A recycled row already has icon_img and title_txt, so only their content is replaced.
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row's root element are not
            // applied.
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

/**
 * The entries come in a fixed order, and optional ones are inserted in place. A non-hybrid device
 * with neither floor heating nor bath dryer gets 8 entries, and a hybrid device with both gets 11.
 * The receiver is not used; every lookup goes through the context parameter.
 */
private fun Context.createColmunArray(context: Context): MutableList<DrawerMenuData> {
    val colArray = mutableListOf<DrawerMenuData>()
    // Read once and used for both hybrid checks below.
    val deviceType = RNSharedPreference.getDeviceType(context)
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_WATER_HEATER, R.drawable.icon_01, context.getString(R.string.title_water_heater))
    )
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_BATH_CONTROLLER, R.drawable.icon_02, context.getString(R.string.title_bath_controller))
    )
    if(RNSharedPreference.getIsFlooorHeaterExists(context)) {
        colArray.add(
            DrawerMenuData(DrawerMenuData.TYPE_FLOOR_HEATING_CONTROLLER, R.drawable.icon_03, context.getString(R.string.title_floor_heating_controller)))
    }
    if(RNSharedPreference.getIsBathDryerExists(context)) {
        colArray.add(
            DrawerMenuData(DrawerMenuData.TYPE_BATH_DRYER_CONTROLLER, R.drawable.icon_04, context.getString(R.string.title_bath_dryer_controller))
        )
    }
    // Any bit of DeviceFeatureHybrid being set counts as hybrid. Both branches add TYPE_ENECHECK
    // and only the title differs, so code keyed on menuType treats the two alike.
    if ((deviceType and RNDevice.DeviceFeatureHybrid) != 0x0000) {    //×××hybrid機種判定×××
        colArray.add(
            DrawerMenuData(
                DrawerMenuData.TYPE_ENECHECK,
                R.drawable.icon_05,
                context.getString(R.string.title_enecheck)
            )
        )

    }else{
        //（hybrid機種以外）
        colArray.add(
            DrawerMenuData(DrawerMenuData.TYPE_ENECHECK, R.drawable.icon_05, context.getString(R.string.title_enelook))
        )

    }
    // HybridProperty
    if ((deviceType and RNDevice.DeviceFeatureHybrid) != 0x0000)
        // Eco info appears only for hybrid devices and sits directly after the TYPE_ENECHECK
        // entry.
        colArray.add(
            DrawerMenuData(DrawerMenuData.TYPE_ECO_INFO, R.drawable.icon_06, context.getString(R.string.title_eco_info))
        )
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_DOCUMENTS, R.drawable.icon_08, context.getString(R.string.title_documents))
    )
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_TROUBLESHOOTING, R.drawable.icon_09, context.getString(R.string.title_troubleshooting))
    )
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_SETTINGS, R.drawable.icon_10, context.getString(R.string.title_settings))
    )
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_APPLICATION_SETTINGS, R.drawable.icon_11, context.getString(R.string.title_application_settings))
    )

    // The last entry, which reuses icon_11 from the application settings entry.
    colArray.add(
        DrawerMenuData(DrawerMenuData.TYPE_WATCHING, R.drawable.icon_11, context.getString(R.string.title_watching_top))
    )

    return colArray
}
