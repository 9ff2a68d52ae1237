/*
 * Shows a password field and tells the host activity to change fragment once four characters are
 * typed. onAttach keeps the activity, onCreateView inflates the layout and attaches a text
 * watcher, and the watcher also moves the field's alignment and start margin depending on whether
 * it is empty.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNPasswordSettingsActivity
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDisplayUtils

/**
 * パスワードの確認画面
 */
class CheckPasswordFragment : Fragment() {
    /**
     * 親Activity
     */
    private var _parent: RNPasswordSettingsActivity? = null
    /**
     * The layout's field, set by onCreateView. The watcher adjusts it.
     */
    internal lateinit var _password :EditText

    /**
     * Viewを生成
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_check_password, container, false)
        _password = view.findViewById(R.id.password_text) as EditText
        _password.setSelection(0)                                                                   //入力文字列の先頭に設定
        // watchHandler is a property that is set up when the fragment is constructed, so it
        // already exists when onCreateView runs.
        _password.addTextChangedListener(watchHandler)                                              //文字列変更ハンドラを設定
        return view
    }

    /**
     * 親Activityを設定
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // This cast throws a ClassCastException if the fragment is attached to any other kind of
        // activity.
        _parent = activity as RNPasswordSettingsActivity
    }

    /**
     * 入力文字列が変更されたときのハンドラ
     */
    private val watchHandler = object :TextWatcher {
        //各メソッドはEditTextの状態が変わる前に呼び出される
        override fun beforeTextChanged(s:CharSequence, start:Int, count:Int, after:Int) {
            RNLog.d("beforeTextChanged", "count:" + count)
            RNLog.d("beforeTextChanged", "data:" + s)
        }

        //各メソッドはEditTextの状態が変わる最中に呼び出される
        override fun onTextChanged(s:CharSequence, start:Int, before:Int, count:Int) {
            RNLog.d("onTextChanged", "count:" + count)
            RNLog.d("onTextChanged", "data:" + s)
        }

        //各メソッドはEditTextの状態が変化した後に呼び出される
        override fun afterTextChanged(s: Editable) {
            // Only a length of exactly four triggers the switch. Typing a fifth character does not
            // call it again, but deleting back to four does.
            if (s.length == 4) {
                _parent!!.changeFragment(1)
            }
            RNLog.d("afterTextChanged", "data:" + s)
            //入力文字列の長さに合わせる
            if( s.length == 0) {
                _password.gravity = Gravity.START
                var lp :ViewGroup.MarginLayoutParams  = _password.layoutParams as (ViewGroup.MarginLayoutParams)
                lp.marginStart = (128 * RNDisplayUtils.mathCheckDpi(activity.applicationContext)).toInt()
                // Assigning layoutParams again makes the view request a new layout, so the changed
                // margin takes effect.
                _password.layoutParams = lp

            }else {
                _password.gravity = Gravity.CENTER_HORIZONTAL
                var lp :ViewGroup.MarginLayoutParams = _password.layoutParams as (ViewGroup.MarginLayoutParams)
                lp.marginStart = 0
                _password.layoutParams = lp
            }
        }

    }
}
