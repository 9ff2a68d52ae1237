/*
 * Lets the user pick one family structure from a single-choice list on page 8 of the setup. The
 * row checked on open comes from the index stored in RNSharedPreference. Each tap writes the
 * tapped position back at once, so there is no separate save step, and leaving by back keeps the
 * last tap.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.widget.ListView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.FamilyStructureAdapter
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * ECO Info 家族構成選択画面
 * 設定画面で言う「ECO情報入力→家族構成選択」から遷移した初期化画面
 *
 */

class RNInitializeECOInfoFamilyStructureActivity : RNBaseInitializeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_ecoinfo_family_structure)

        // 家族構成リストの初期化
        val listFamily = findViewById<ListView>(R.id.list_family)
        listFamily.adapter = FamilyStructureAdapter(this@RNInitializeECOInfoFamilyStructureActivity)
        listFamily.choiceMode = ListView.CHOICE_MODE_SINGLE
        listFamily.setItemChecked(
            RNSharedPreference.getEcoInfoFamilyStructureIndex(this@RNInitializeECOInfoFamilyStructureActivity),
            true
        )
        listFamily.setOnItemClickListener { _, _, position, _ ->
            RNSharedPreference.setEcoInfoFamilyStructureIndex(
                this@RNInitializeECOInfoFamilyStructureActivity,
                position
            )
        }

        // ページング管理
        setPage(8)

        // ナビゲーション表示
        setNavigationBack()
    }
}
