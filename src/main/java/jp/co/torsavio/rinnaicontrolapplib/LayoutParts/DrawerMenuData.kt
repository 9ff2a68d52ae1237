/*
 * Holds one drawer menu entry as a type code, icon resource ID and title, with the type codes kept
 * as constants on the companion object.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

// ドロワーメニュー用データ
class DrawerMenuData(var menuType: Int, var menuIconResId: Int, var title: String) {

    /**
     * The codes run from 1 to 12 with no gaps or repeats.
     */
    companion object {
        // 表示項目種類設定
        val TYPE_WATER_HEATER = 0x0001
        val TYPE_BATH_CONTROLLER = 0x0002
        val TYPE_FLOOR_HEATING_CONTROLLER = 0x0003
        val TYPE_BATH_DRYER_CONTROLLER = 0x0004
        val TYPE_ENECHECK = 0x0005
        val TYPE_ECO_INFO = 0x0006
        val TYPE_CAMPAIGN = 0x0007
        val TYPE_DOCUMENTS = 0x0008
        val TYPE_TROUBLESHOOTING = 0x0009
        val TYPE_SETTINGS = 0x000a
        val TYPE_APPLICATION_SETTINGS = 0x000b
        val TYPE_WATCHING = 0x000c
    }
}
