/*
 * Holds the texts of one TextCellAdapter row; the underline flag can only be changed through
 * setUnderLIneFlag.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

class TextCellData {
    var titleTxt:String?         = null;
    var dataTxt:String?          = null;
    var unitTxt:String?          = null;
    var lineHiddenFlag:Boolean?  = null
        private set

    fun setUnderLIneFlag(flag:Boolean?) {
        lineHiddenFlag = flag
    }
}
