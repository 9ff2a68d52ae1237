/*
 * Supplies RadioCellAdapter with a fixed list of five rows for layout_radio_list, one per
 * family-structure string resource, in resource order. createColmunArray builds that list once,
 * when the adapter is constructed.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import jp.co.torsavio.rinnaicontrolapplib.R

class FamilyStructureAdapter(context: Context) : RadioCellAdapter(context, R.layout.layout_radio_list, context.createColmunArray(context)) {
}

private fun Context.createColmunArray(context: Context): MutableList<RadioCellData> {

    val ret = mutableListOf<RadioCellData>()
    val labels = intArrayOf(R.string.family_structure_1,
            R.string.family_structure_2,
            R.string.family_structure_3,
            R.string.family_structure_4,
            R.string.family_structure_5)

    // Only the last of the five rows (i == 4) gets the underline flag.
    for(i in 0..4) {
        val data = RadioCellData()
        data.textData = context.getText(labels[i]) as String
        data.setUnderLineFlag(i==4)
        ret.add(data)
    }

    return ret
}
