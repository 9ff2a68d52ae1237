/*
 * The screen that starts the ECO information steps. It shows its layout, marks its place in the
 * setup paging, and its next button pushes the family-structure screen.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * ECO Info 入力開始画面
 *
 * ハイブリッド機種の初期化で、ECO情報の入力（家族構成選択から）を始める画面
 *
 */

class RNInitializeECOInfoStartActivity : RNBaseInitializeActivity() {

    /**
     * 次へ: 家族構成選択画面へ
     */
    private val mNextButtonListener = View.OnClickListener {
        pushActivity(RNInitializeECOInfoFamilyStructureActivity::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // xmlに画面を展開
        setContentView(R.layout.activity_init_ecoinfo_start)

        // ボタンにリスナを追加
        findViewById<Button>(R.id.button_next).setOnClickListener(mNextButtonListener)

        // ページング管理
        setPage(7)
    }
}
