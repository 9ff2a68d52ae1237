/*
 * Robolectric tests for the list adapters. Each test builds cell data, asks the adapter for a row
 * view with getView, as a ListView would, and reads the row's text and underline visibility. The
 * drawer test changes the saved device type and preference flags, then builds new adapters to
 * check that the menu entries follow them.
 */
package jp.co.torsavio.rinnaicontrolapplib

import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.*
import jp.co.torsavio.rinnaicontrolapplib.manager.RNDevice
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The list adapters, asked for their rows as a list view asks. */
@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets a fresh activity.
     */
    private val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    /**
     * This is only the parent that rows are inflated against; rows are never attached to it.
     */
    private val parent = FrameLayout(ctx)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility

    @Test
    fun arrowRowsShowIconTitleAndUnderlineAlsoWhenReused() {
        // Cell 0 hides its underline and cell 1 shows it, so a reused row has to flip the
        // visibility.
        val cells = listOf(true, false).mapIndexed { i, hidden ->
            ArrowCellData().apply { textData = "arrow$i"; imageData = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); setUnderLineFlag(hidden) }
        }
        val adapter = ArrowCellAdapter(ctx, 0, cells, 0)
        val row = adapter.getView(0, null, parent)
        assertEquals(listOf("arrow0", View.INVISIBLE), listOf(row.text(R.id.title_txt), row.shown(R.id.underLine_view)))
        assertSame(cells[0].imageData, (row.findViewById<ImageView>(R.id.icon_img).drawable as android.graphics.drawable.BitmapDrawable).bitmap)
        // Passing the old row as convertView gives the same view back, rebound with cell 1's title
        // and a visible underline.
        assertSame(row, adapter.getView(1, row, parent))
        assertEquals(listOf("arrow1", View.VISIBLE), listOf(row.text(R.id.title_txt), row.shown(R.id.underLine_view)))
    }

    @Test
    fun textAndUserRowsShowTheirFields() {
        val cells = mutableListOf(TextCellData().apply { titleTxt = "温度"; dataTxt = "42"; unitTxt = "℃"; setUnderLIneFlag(true) })
        val adapter = TextCellAdapter(ctx, 0, cells, true)
        val row = adapter.getView(0, null, parent)
        assertEquals(listOf("温度", "42", "℃"), listOf(row.text(R.id.title_txt), row.text(R.id.data_txt), row.text(R.id.unit_txt)))
        // A hidden underline flag hides underLine_view, while underLine_end stays visible for this
        // adapter.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(row.shown(R.id.underLine_view), row.shown(R.id.underLine_end)))
        // The user adapter reads the same TextCellData, showing dataTxt in contents_txt and
        // dropping the unit.
        val user = UserCellAdapter(ctx, 0, cells).getView(0, null, parent)
        assertEquals(listOf("温度", "42", View.INVISIBLE), listOf(user.text(R.id.title_txt), user.text(R.id.contents_txt), user.shown(R.id.underLine_view)))
        // A new item list replaces the shown rows.
        adapter.refleshItemList(mutableListOf(TextCellData().apply { titleTxt = "湯量"; setUnderLIneFlag(false) }))
        // After refleshItemList the count is 1 and row 0 shows the new title.
        assertEquals(listOf(1, "湯量"), listOf(adapter.count, adapter.getView(0, null, parent).text(R.id.title_txt)))
    }

    @Test
    fun radioAndFamilyRowsShowTheirTexts() {
        val cells = listOf(RadioCellData().apply { textData = "one"; setUnderLineFlag(false) })
        val row = RadioCellAdapter(ctx, 0, cells).getView(0, null, parent)
        assertEquals(listOf("one", View.VISIBLE), listOf(row.text(R.id.title_txt), row.shown(R.id.underLine_view)))
        val family = FamilyStructureAdapter(ctx)
        // The family adapter takes no data and always lists five fixed labels from string
        // resources.
        assertEquals(5, family.count)
        val labels = listOf(R.string.family_structure_1, R.string.family_structure_5).map { ctx.getString(it) }
        assertEquals(labels, listOf(0, 4).map { family.getView(it, null, parent).text(R.id.title_txt) })
        // Only the last of the five rows hides its underline in this check.
        assertEquals(View.INVISIBLE, family.getView(4, null, parent).shown(R.id.underLine_view))
    }

    @Test
    fun drawerEntriesFollowTheSavedDeviceAndUnits() {
        // A new adapter is built on each call, so the menu shows the preferences as they are at
        // that moment.
        fun entries() = DrawerMenuAdapter(ctx).let { a -> (0 until a.count).map { a.getItem(it)!!.menuType } }
        val plain = entries()
        // The default device gives eight entries, with the energy entry at position 2.
        assertEquals(listOf(DrawerMenuData.TYPE_WATER_HEATER, DrawerMenuData.TYPE_BATH_CONTROLLER, DrawerMenuData.TYPE_ENECHECK,
            DrawerMenuData.TYPE_DOCUMENTS, DrawerMenuData.TYPE_TROUBLESHOOTING, DrawerMenuData.TYPE_SETTINGS,
            DrawerMenuData.TYPE_APPLICATION_SETTINGS, DrawerMenuData.TYPE_WATCHING), plain)
        val energy = DrawerMenuAdapter(ctx).getView(2, null, parent)
        assertEquals(ctx.getString(R.string.title_enelook), energy.text(R.id.title_txt))

        RNSharedPreference.setDeviceType(ctx, RNDevice.DeviceTypeHybrid_EG)
        // The setup screens store these flags; no setter exists in the library yet.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
            .putBoolean("KEY_IS_FLOOR_HEATER_EXISTS", true).putBoolean("KEY_IS_BATH_DRYER_EXISTS", true).commit()
        val full = entries()
        // The hybrid device and both flags insert the floor-heating and bath-dryer entries at
        // positions 2 and 3. This moves the energy entry to 4 and adds ECO info at 5.
        assertEquals(listOf(DrawerMenuData.TYPE_FLOOR_HEATING_CONTROLLER, DrawerMenuData.TYPE_BATH_DRYER_CONTROLLER,
            DrawerMenuData.TYPE_ENECHECK, DrawerMenuData.TYPE_ECO_INFO), full.subList(2, 6))
        // At its new position the energy entry also takes a different title string.
        assertEquals(ctx.getString(R.string.title_enecheck), DrawerMenuAdapter(ctx).getView(4, null, parent).text(R.id.title_txt))
    }
}
