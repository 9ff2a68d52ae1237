/*
 * Lists the application settings as arrow cells and opens the matching screen when a cell is
 * tapped. initListView builds the cells and a new adapter and runs from onResume, so the list is
 * rebuilt each time the screen comes back to the foreground. mOnItemClickListener reads the tapped
 * ArrowCellData back from the adapter and routes on its cellIndex, not on the row position. For
 * cellIndex 2 the stored password chooses between the screen that sets a password and the screen
 * that asks for the old one.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.ArrowCellAdapter
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.ArrowCellData
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * App Settings Acitivity.
 */

class RNAppSettingsActivity : RNBaseActivity() {

    /**
     * Routing uses cellIndex because it differs from position: rows 0 to 4 carry indices 0, 1, 3,
     * 4 and 5, so tapping the third row (position 2) opens the owner register screen.
     */
    internal var mOnItemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
        val settings_list = findViewById<ListView>(R.id.settings_list)
        // The cast holds because initListView fills the adapter only with ArrowCellData.
        val item = settings_list.adapter.getItem(position) as ArrowCellData

        when (item.cellIndex) {
            0 -> pushActivity(RNAppWifiSettingRemoteControllerSelectionActivity::class.java, false)
            1 -> pushActivity(RNSettingFormatActivity::class.java, false)
            2 -> {
                //パスワードが設定されているかを確認
                val password = RNSharedPreference.getPassword(this@RNAppSettingsActivity)
                //未設定ならパスワード設定画面へ
                if (password.length != 4) {
                    // A stored password counts as set only when its length is exactly 4; any other
                    // length, such as 0 or 6, goes to the password setting screen.
                    pushActivity(RNPasswordSettingsActivity::class.java, false)
                } else {
                    pushActivity(RNPasswordOldActivity::class.java, false)
                }
            }
            3 -> pushActivity(RNOwnerRegisterActivity::class.java, false)
            4 -> pushActivity(RNTermsOfServiceActivity::class.java, false)
            5 -> pushActivity(RNAppVersionActivity::class.java, false)
        }
    }

    /**
     * The list is not built here; onResume builds it once the layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_settings)
        setNavigationTitle(R.string.header_application_settings)
        setNavigationBack()
    }

    override fun onResume() {
        super.onResume()
        initListView()
    }

    private fun initListView() {
        // One decoded bitmap is shared by all the cells.
        val arrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_arrow)
        val cellList = ArrayList<ArrowCellData>()
        var cellData = ArrowCellData()
        cellData.imageData = arrowBitmap
        cellData.textData = getText(R.string.app_contents01) as String
        cellData.setUnderLineFlag(false)
        cellData.cellIndex = 0
        cellList.add(cellData)
        cellData = ArrowCellData()
        cellData.imageData = arrowBitmap
        cellData.textData = getText(R.string.app_contents02) as String
        cellData.setUnderLineFlag(false)
        cellData.cellIndex = 1
        cellList.add(cellData)
        //オーナー登録
        cellData = ArrowCellData()
        cellData.imageData = arrowBitmap
        cellData.textData = getText(R.string.title_owner_register) as String
        cellData.setUnderLineFlag(false)
        cellData.cellIndex = 3
        cellList.add(cellData)
        //利用規約
        cellData = ArrowCellData()
        cellData.imageData = arrowBitmap
        cellData.textData = getText(R.string.title_terms_of_service) as String
        cellData.setUnderLineFlag(false)
        cellData.cellIndex = 4
        cellList.add(cellData)
        //バージョン情報
        cellData = ArrowCellData()
        cellData.imageData = arrowBitmap
        cellData.textData = getText(R.string.titleVersionInfo) as String
        // Only the last cell, version info, sets the underline flag to true.
        cellData.setUnderLineFlag(true)
        cellData.cellIndex = 5
        cellList.add(cellData)

        // Each onResume creates a new adapter that replaces the one from the previous visit.
        val adapter = ArrowCellAdapter(this, 0, cellList, 71)
        val listView = findViewById<ListView>(R.id.settings_list)
        listView.adapter = adapter
        listView.onItemClickListener = mOnItemClickListener
    }
}
