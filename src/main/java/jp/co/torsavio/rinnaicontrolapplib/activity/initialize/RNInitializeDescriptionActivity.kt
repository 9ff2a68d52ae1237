/*
 * Shows an explanation web page in a WebView and moves to the terms of service screen on next. The
 * page loads, with JavaScript enabled, only when RNAppManager reports a network connection.
 * Otherwise a network error alert is shown and the WebView stays empty. SSL errors during loading
 * are passed with their handler to showWebViewSSLErrorDialog. The only dialog this screen handles
 * itself is the network error alert, which its positive button dismisses.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.app.DialogFragment
import android.content.Context
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager

/**
 * 対話モード説明画面
 *
 * 設定画面で言う初期化A→アプリ初期化　から遷移した初期化画面
 *
 */
class RNInitializeDescriptionActivity : RNBaseInitializeActivity() {

    internal var mwebView: WebView? = null
    /**
     * 「次ページへ」のリスナ
     */
    private val mNextButtonListener = View.OnClickListener {
        pushActivity(RNInitializeTermsOfServiceActivity::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // xmlに画面を展開
        setContentView(R.layout.activity_init_description)

        mwebView = findViewById<View>(R.id.webview) as WebView
        mwebView!!.setWebViewClient(WebViewClient())

        mwebView!!.getSettings().setLoadWithOverviewMode(true)
        mwebView!!.getSettings().setUseWideViewPort(true)

        // WebViewClientの登録
        mwebView!!.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
            ) {
                showWebViewSSLErrorDialog(handler)
            }
        }


        // ボタンにリスナを追加
        (findViewById<View>(R.id.button_next) as Button).setOnClickListener(mNextButtonListener)

        // ネットワークエラーチェック
        val connectManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!RNAppManager.isNetworkConnect(connectManager)) {
            RNAlertDialog.showNetworkErrorAlert(this)
        } else {
            mwebView!!.settings.javaScriptEnabled = true
            mwebView!!.loadUrl(getString(R.string.description_url))
        }
    }

    override fun onPostResume() {
        super.onPostResume()
            // Reload runs on every resume, including the first one right after onCreate, so coming
            // back to the screen fetches the current page again.
            mwebView!!.reload()
    }

    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        super.onClickPositiveButton(dialog, tag)

        // ネットワークエラーアラート
        if (tag == RNAlertDialog.TAG_NETWORK_ERROR_ALERT) {
            dialog.dismiss()
        }
    }
}
