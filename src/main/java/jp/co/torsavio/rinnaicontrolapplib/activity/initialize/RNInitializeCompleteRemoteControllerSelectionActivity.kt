/*
 * Offers two buttons that choose the next setup screen: the normal button leads to
 * RNInitializeWLANCompleteActivity, and the new button to RNInitializeCompleteGuideActivity, where
 * a device search follows. Both buttons push without the boolean flag, and the screen sits on page
 * 5 of the paging, the same page as the guide screen.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.R

/**
 * 完了案内リモコン選択画面
 *
 * 設定画面で言う初期化Cの内容を行う対話モード初期化シーケンス画面
 * @see RNInitializeWLANCompleteActivity
 */

class RNInitializeCompleteRemoteControllerSelectionActivity : RNBaseInitializeActivity() {


    /**
     * 普通のボタン押下時の処理
     */
    private val normalButtonListener = View.OnClickListener {
        pushActivity(RNInitializeWLANCompleteActivity::class.java, false)
    }

    /**
     * 新しいボタン押下時の処理
     */
    private val newButtonListener = View.OnClickListener {
        pushActivity(RNInitializeCompleteGuideActivity::class.java, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_init_remote_controller_selection)


        // The title is set in code from a string resource, so it replaces whatever text the layout
        // gives this view.
        val txtTitle = findViewById<TextView>(R.id.textView1)
        txtTitle.text = getString(R.string.init_app_remote_controller_selection_title1)

        findViewById<Button>(R.id.button_normal).setOnClickListener(normalButtonListener)
        findViewById<Button>(R.id.button_new).setOnClickListener(newButtonListener)


        // ページング管理
        setPage(5)

        // ナビゲーション表示
        setNavigationBack()
    }
}
