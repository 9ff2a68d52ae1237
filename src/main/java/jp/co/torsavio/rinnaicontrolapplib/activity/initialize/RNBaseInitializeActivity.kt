/*
 * Base for the initial-setup screens. It keeps the last navigation title, which starts as the
 * init-setting string, and sets it again on every resume. setPage lights one marker in a row of
 * thirteen page markers.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.widget.ImageView
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity

/**
 * init画面の基底クラス
 */
open class RNBaseInitializeActivity: RNBaseActivity() {
    private var mNavigationTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mNavigationTitle = getString(R.string.title_init_setting)
    }

    override fun setNavigationTitle(title: String) {
        super.setNavigationTitle(title)

        // Stored so that onResume can apply this title again when the screen comes back to the
        // front.
        mNavigationTitle = title
    }

    fun setPage(page: Int)
    {
        val pageMarkerId = intArrayOf(R.id.pageMaerker1, R.id.pageMaerker2, R.id.pageMaerker3, R.id.pageMaerker4,
            R.id.pageMaerker5, R.id.pageMaerker6, R.id.pageMaerker7, R.id.pageMaerker8, R.id.pageMaerker9,
            R.id.pageMaerker10, R.id.pageMaerker11, R.id.pageMaerker12, R.id.pageMaerker13)

        // page is a zero-based index into pageMarkerId, so setPage(2) lights pageMaerker3. Only
        // 0..12 is valid. The subclass must call this after setContentView, because the marker
        // views come from its layout.
        val pagemarker = findViewById<ImageView>(pageMarkerId[page])
        pagemarker.setImageResource(R.drawable.icon_pagemarker_on)
    }

    /**
     * onResume()で必ずタイトルをセットする。
     */
    override fun onResume() {
        super.onResume()

        setNavigationTitle(mNavigationTitle)
    }

    fun isCheckFarmwareVersionDisabled(): Boolean {
        return true
    }
}
