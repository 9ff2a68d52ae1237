/*
 * Shows the owner registration web page from a string resource in an in-app WebView with
 * JavaScript enabled. The view is hidden when the main page fails to load and shown once a load
 * finishes without such an error. After each finished or failed main-frame load, the navigation
 * bar's right button is set to step back through WebView history, or removed when there is none.
 * SSL errors are passed with their handler to showWebViewSSLErrorDialog instead of being resolved
 * here.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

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

class RNOwnerRegisterBrowserActivity : RNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        val webView = this.findViewById<WebView>(R.id.browser)
        webView.settings.javaScriptEnabled = true
        // Pages are shown only after a load finishes and hidden when the page itself fails to
        // load; both paths refresh the back button because the WebView history may have changed.
        webView.webViewClient = object : WebViewClient() {
            // Set by a main-frame error and cleared when each load starts, because onPageFinished
            // also runs after a failed load and must not reveal the error page.
            private var mIsError = false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mIsError = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!mIsError) view?.visibility = View.VISIBLE
                setBackButton()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // A failed image or script leaves the loaded page in place.
                if (request?.isForMainFrame == false) return
                mIsError = true
                view?.visibility = View.INVISIBLE
                setBackButton()
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                showWebViewSSLErrorDialog(handler)
            }
        }
        // The client is set before loading starts so that the first page's callbacks are seen.
        webView.loadUrl(this.getString(R.string.owner_register_url))
        setNavigationTitle(R.string.title_owner_register)
        setNavigationBack()
    }

    //
    // 他
    //

    private val mBrowserBackListener = View.OnClickListener {
        backBrowser()
    }

    /**
     * Looks the WebView up again by id each time; the client callbacks call this so the right
     * button follows the current history.
     */
    private fun setBackButton() {
        val webView = this.findViewById<WebView>(R.id.browser)
        if (webView.canGoBack()) {
            setBrowserBack(mBrowserBackListener)
        } else {
            removeNavigationRightButton()
        }
    }

    /**
     * Checks canGoBack again so that a tap does nothing when there is no earlier page.
     */
    private fun backBrowser() {
        val webView = this.findViewById<WebView>(R.id.browser)
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }
}
