/*
 * Holds what one arrow cell row shows: an index, an optional bitmap, a text, and an
 * underline-hidden flag. The flag starts null and can only be changed through setUnderLineFlag.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.graphics.Bitmap

/**
 * アローセルデータ
 */
class ArrowCellData {
    /**
     * CELLのインデックス値
     */
     var cellIndex: Int = 0

    /**
     * CELLに使うイメージデータ
     */
    var imageData: Bitmap? = null

    /**
     * CELLに描画する文字列
     */
    var textData: String? = null

    /**
     * 下線を非表示にするかの判定を保持
     */
    var lineHiddenFlag: Boolean? = null
        private set

    /**
     * 下線を非表示にするかの判定を設定するmethod
     */
    fun setUnderLineFlag (flag: Boolean?) {
        this.lineHiddenFlag = flag
    }
}
