/*
 * Shows the page named by the troubleshooting_url string in a JavaScript-enabled WebView and keeps
 * the navigation bar's right button in step with the WebView history. The WebViewClient hides the
 * view when the main page fails to load and shows it when a load finishes without such a failure,
 * carrying mIsError across the callbacks of one load. SSL errors are handed to
 * showWebViewSSLErrorDialog along with their handler.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.troubleshooting

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity

/**
 * ブラウザ表示画面
 * => RNTroubleshootingBrowserActivity
 */
class RNTroubleshootingBrowserActivity : RNBaseActivity() {
  /**
   * onCreate処理
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_browser)
    val webView = findViewById(R.id.browser) as WebView
    webView.settings.javaScriptEnabled = true
    webView.webViewClient = object : WebViewClient() {
      // Reset at each page start and set only by a main-frame error, so onPageFinished for the
      // same load can tell whether that load failed.
      private var mIsError = false

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        mIsError = false
      }

      override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        showWebViewSSLErrorDialog(handler)
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        // The page is shown when a load finishes, unless the page itself failed to load.
        if (!mIsError) view?.visibility = View.VISIBLE
        // Runs after every finished or failed load, so the back button appears only while the
        // WebView has history to go back to.
        setBackButton()
      }

      override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A failed image or script leaves the loaded page in place.
        if (request?.isForMainFrame == false) return
        mIsError = true
        view?.visibility = View.INVISIBLE
        setBackButton()
      }
    }
    webView.loadUrl(getString(R.string.troubleshooting_url))
    setNavigationTitle(R.string.title_troubleshooting)
    setNavigationBack()
  }

  /**
   * Web画面の戻るボタンを表示するかどうか
   */
  private fun setBackButton() {
    val webView = findViewById(R.id.browser) as WebView
    if (webView.canGoBack()) {
      setBrowserBack(mBrowserBackListener)
    } else {
      removeNavigationRightButton()
    }
  }

  /**
   * Web画面戻る処理
   */
  private fun backBrowser() {
    val webView = findViewById(R.id.browser) as WebView
    if (webView.canGoBack()) {
      webView.goBack()
    }
  }

  /**
   * Web画面戻る処理呼び出し
   */
  private val mBrowserBackListener = View.OnClickListener { backBrowser() }
}
