/*
 * Holds the text and the underline-hidden flag for one radio list row.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

/**
 * ラジオセルデータ
 */
class RadioCellData {
    /**
     * CELLに描画する文字列
     */
    var textData: String? = null

    /**
     * 下線を非表示にするかの判定を保持
     */
    var lineHiddenFlag: Boolean? = null
        /**
         * Stays null until setUnderLineFlag is called.
         */
        private set

    /**
     * 下線を非表示にするかの判定を設定するmethod
     */
    fun setUnderLineFlag(flag: Boolean?) {
        this.lineHiddenFlag = flag
    }
}
