/*
 * Ends the setup at page 11. Tapping yes first stores the initialize-complete flag in
 * RNSharedPreference, then pushes RNWatchingTopActivity with the boolean set to true. The back key
 * is swallowed on key-up, so this screen can only be left through the yes button or other keys.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * ECOInfo情報入力完了画面
 *
 *
 */
class RNInitializeECOInfoComplete : RNBaseInitializeActivity() {

    /**
     * Stores the completion flag and opens the watching top, clearing the setup screens.
     */
    private val mYesButtonListener = View.OnClickListener {
        // 初期化完了フラグを設定
        RNSharedPreference.setIsInitialize(this, true)
        pushActivity(RNWatchingTopActivity::class.java, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // xmlに画面を展開
        setContentView(R.layout.activity_init_ecoinfo_complete)

        // ボタンにリスナを追加
        (findViewById<View>(R.id.button_yes) as Button).setOnClickListener(mYesButtonListener)

        // ページング管理
        setPage(11)
    }

    /**
     * Back Keyを無効化
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // For the back key this returns false without calling super, so the default key-up
        // handling never runs for it; other keys go to the superclass as usual.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyUp(keyCode, event)
    }

}
