/*
 * Shows the device's wireless LAN setting page in a WebView and accepts its TLS certificate only
 * when that certificate's signature verifies against a CA certificate bundled in the app's assets.
 * After the first load, the page's first form is switched to GET, so submitting it becomes a URL
 * navigation. That navigation is intercepted, split into base path and query, and passed to
 * RNWLANSettingTask. The task's callback stores the outcome in the companion's wlanSettingResult
 * and opens a success or failure screen. mIsFirstLoad separates an unreachable page from a failed
 * submission, and mIsShowError keeps later errors from opening another screen or reloading.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.initialize

import android.content.Context
import android.app.DialogFragment
import android.graphics.Bitmap
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import java.io.ByteArrayInputStream
import java.net.URL
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.task.RNWLANSettingTask

/**
 * 無線LAN設定アクティビティ.
 */
class RNInitializeWLANSettingActivity : RNBaseInitializeActivity() {

    /**
     * SslCertificateからX.509証明書を取得.
     */
    private fun getX509Certificate(sslCertificate: SslCertificate): Certificate? {
        // saveState serialises the certificate into a Bundle, and the DER bytes are read back
        // under the "x509-certificate" key; a missing entry returns null.
        val bundle = SslCertificate.saveState(sslCertificate)
        val bytes = bundle.getByteArray("x509-certificate") ?: return null

        // Bytes that do not parse as X.509 also give null, which onReceivedSslError treats the
        // same as a missing certificate.
        return try {
            val certFactory = CertificateFactory.getInstance("X.509")
            certFactory.generateCertificate(ByteArrayInputStream(bytes))
        } catch (e: CertificateException) {
            null
        }

    }

    private var mWebView: WebView? = null
    /**
     * Bundled CA certificate, read from assets in loadSettingPage; its public key checks the
     * server certificate's signature.
     */
    private lateinit var certificate: Certificate
    private val mHandler = Handler()
    /**
     * Set once a failure screen or connection alert has been triggered; it suppresses further
     * error screens and stops onResume from reloading.
     */
    private var mIsShowError = false
    private var mType = 0
    /**
     * Selects the success screen and the back behaviour; TYPE_250 goes to the manual connect guide
     * instead of the success screen.
     */
    private var mRemoteType:Int = TYPE_DEFAULT
    /**
     * Reset to true by each loadSettingPage and cleared by the first onPageFinished.
     */
    private var mIsFirstLoad = true

    /**
     * The WebView is hidden in both cases. On success this activity finishes after pushing the
     * next screen; on failure it stays below the failure screen.
     */
    internal var mWLANSettingTaskCallback = object : RNWLANSettingTask.RNWLANSettingTaskCallback {
        override fun onSettingComplete(sender: RNWLANSettingTask, result: Boolean) {
            mWebView!!.visibility = View.INVISIBLE
            wlanSettingResult = result
            removeSendingView()
            if (result) {

                if (mRemoteType == RNInitializeWLANSettingActivity.TYPE_DEFAULT) {
                    pushResultActivity(RNInitializeWLANSettingSuccessActivity::class.java)
                } else if (mRemoteType == RNInitializeWLANSettingActivity.TYPE_250) {
                    pushResultActivity(RNInitializeManualConnectResultGuideActivity::class.java)
                }
                finish()
            } else {
                pushResultActivity(RNInitializeWLANSettingFailedActivity::class.java)
            }
        }
    }

    private val mWebViewClient = object : WebViewClient() {
        private var task: RNWLANSettingTask? = null
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {

            val sslCertificate = error.certificate
            val x509Certificate = getX509Certificate(sslCertificate)
            if (x509Certificate != null) {
                // verify throws if the certificate was not signed with the CA key, or if
                // certificate was never set; either case reaches the SSL error dialog.
                try {
                    // 検証できれば読み込みを続行する。検証にエラーが発生した場合はcatchに飛ぶ
                    x509Certificate.verify(certificate.publicKey)
                    handler?.proceed()
                } catch (e: Exception) {
                    showWebViewSSLErrorDialog(handler)
                    e.printStackTrace()
                }

            } else {
                showWebViewSSLErrorDialog(handler)
            }

        }

        // Both overloads route to handleOverrideUrlLoading; the request form is called on newer
        // API levels and the string form on older ones.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return handleOverrideUrlLoading(view, request?.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return handleOverrideUrlLoading(view, url)
        }

        // Every navigation after the page loads, such as the form submission, becomes a task call
        // instead of a page load; returning true keeps the WebView where it is.
        fun handleOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            displaySendingView()
            try {
                val requestUrl = URL(url)
                val path = requestUrl.protocol + "://" + requestUrl.authority + requestUrl.path
                val query = requestUrl.query
                println(query)

                task = RNWLANSettingTask(
                    this@RNInitializeWLANSettingActivity,
                    path,
                    query,
                    mWLANSettingTaskCallback
                )
                task!!.execute()
            } catch (e: Exception) {
                // An unparsable URL, including a null one, only hides the sending view, and no
                // task starts.
                removeSendingView()
            }

            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            displaySendingView()
        }

        override fun onPageFinished(view: WebView?, url: String?) {

            removeSendingView()
            // Only the first finished load reveals the page and rewrites the form to GET, so the
            // fields reach the URL query.
            if (mIsFirstLoad) {
                mWebView!!.visibility = View.VISIBLE
                mIsFirstLoad = false
                val function = "javascript:document.forms[0].method='GET';"
                // evaluateJavascript exists from KITKAT; older versions run the same script as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view?.evaluateJavascript(function, null)
                } else {
                    view?.loadUrl(function)
                }
            }

        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A failed image or script is not a failure of the settings page.
            if (request?.isForMainFrame == false) return
            //　未接続などでリクエストに失敗した場合　通知
            wlanSettingResult = false

            // A failure on the first load means the page itself was unreachable. The network
            // alert's button then pops this activity.
            if (mIsFirstLoad) {
                mWebView!!.visibility = View.INVISIBLE
                RNAlertDialog.showNetworkErrorAlert(this@RNInitializeWLANSettingActivity)
            } else {

                if (mIsShowError) {
                    return
                }

                mIsShowError = true
                // Posted to mHandler so the screen change runs after this WebView callback
                // returns; the mIsShowError check above lets only the first such failure through.
                mHandler.post {
                    mWebView!!.visibility = View.INVISIBLE
                    pushResultActivity(RNInitializeWLANSettingFailedActivity::class.java)
                }
            }


        }

        override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
            super.onUnhandledKeyEvent(view, event)

            RNLog.d("tag", "event:" + event.keyCode)
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Closing the keyboard on Enter needs a focused view, since currentFocus is
                // dereferenced.
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            }

        }

    }

    private val mBackButtonListener = View.OnClickListener { popActivity() }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared on creation so a result from an earlier run is not read as this run's.
        wlanSettingResult = false
        setContentView(R.layout.activity_init_wlan_setting)

        mWebView = findViewById<View>(R.id.wlanWebView) as WebView

        mType = intent.getIntExtra(KEY_TYPE_VALUE, TYPE_INITIALIZE_SETTING)
        // タイトル表示とページコントロール
        if (mType == TYPE_INITIALIZE_SETTING) {
            setNavigationTitle(R.string.title_init_setting)
            setPage(3)
        } else if (mType == TYPE_WIFI_SETTING || mType == TYPE_FARMWARE_UPDATE) {
            setNavigationTitle(R.string.title_wifi_setting)
            //WebViewの高さを調整
            val layoutParams = (mWebView!!.layoutParams as RelativeLayout.LayoutParams)
            layoutParams.setMargins(0, resources.getDimension(R.dimen.navigationbar_height).toInt(), 0, 0)
            mWebView!!.layoutParams = layoutParams
            val pagecontrolRelativeLayout = findViewById<View>(R.id.pagecontrol_area) as RelativeLayout
            pagecontrolRelativeLayout.visibility = View.GONE
        }

        mRemoteType = intent.getIntExtra(KEY_REMOTE_CONTROLLER_TYPE, TYPE_DEFAULT)
        if (mRemoteType == TYPE_DEFAULT) {
            setNavigationBack()
        } else if (mRemoteType == TYPE_250) {
            setNavigationBack(mBackButtonListener)
        }

    }

    override fun onResume() {
        super.onResume()
        // The page reloads on every resume until an error has been shown.
        if (!mIsShowError) {
            loadSettingPage()
        }
    }

    override fun onPause() {
        super.onPause()
        // A plain client detaches this activity's handlers while paused, so late page events start
        // no task and push no screen; loadSettingPage reinstalls mWebViewClient.
        mWebView!!.webViewClient = object : WebViewClient() {}
    }

    override fun onWiFiStatusUpdate(isConnection: Boolean) {
        super.onWiFiStatusUpdate(isConnection)
        // Losing Wi-Fi shows the connect alert at most once, and mIsShowError then also blocks
        // reloads.
        if (!isConnection) {
            if (mIsShowError) {
                return
            }
            removeSendingView()
            mIsShowError = true
            RNAlertDialog.showWLANSettingConnectErrorAlert(this@RNInitializeWLANSettingActivity)
        }
    }

    private fun loadSettingPage() {

        try {
            // A read or parse failure is only logged, leaving certificate as it was, possibly
            // unset.
            val cf = CertificateFactory.getInstance("X.509")
            certificate = resources.assets.open("cacert.crt").use { cf.generateCertificate(it) } as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mIsFirstLoad = true
        // Hidden until the first onPageFinished, so the form is shown only after the GET rewrite
        // has been issued.
        mWebView!!.visibility = View.INVISIBLE
        mWebView!!.webViewClient = mWebViewClient
        // JavaScript is required for the form rewrite in onPageFinished.
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.loadUrl(getString(R.string.wireless_lan_setting_url))
    }

    private fun pushResultActivity(cls: Class<*>) {
        // Passing mType under KEY_TYPE_VALUE lets result screens show the same title as this flow.
        pushActivity(cls, false, mType, KEY_TYPE_VALUE)
    }

    // ダイアログボタン押下時の処理
    override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        super.onClickPositiveButton(dialog, tag)
        // Both error alerts close on the positive button and pop this screen, whatever the remote
        // type.
        if (tag == RNAlertDialog.TAG_WLAN_SETTING_CONNECT_ERROR
            || tag == RNAlertDialog.TAG_NETWORK_ERROR_ALERT) {
            dialog.dismiss()
            if (mRemoteType == TYPE_DEFAULT) {
                popActivity()
            } else if (mRemoteType == TYPE_250) {
                popActivity()
            }
        }
    }

    override fun onCancel(dialog: DialogFragment, tag: String) {
        super.onCancel(dialog, tag)
        // Cancelling the connect alert pops this screen; cancelling the network alert only runs
        // super.
        if (tag == RNAlertDialog.TAG_WLAN_SETTING_CONNECT_ERROR) {
            if (mRemoteType == TYPE_DEFAULT) {
                popActivity()
            } else if (mRemoteType == TYPE_250) {
                popActivity()
            }
        }
    }

    /**
     * TYPE_DEFAULT and TYPE_250 go with KEY_REMOTE_CONTROLLER_TYPE, and the other TYPE_ values go
     * with KEY_TYPE_VALUE; numbers overlap between the two sets.
     */
    companion object {
        val KEY_TYPE_VALUE = "KEY_TYPE_VALUE"
        val KEY_REMOTE_CONTROLLER_TYPE = "KEY_REMOTE_CONTROLLER_TYPE"
        val TYPE_DEFAULT = 0
        val TYPE_250 = 1
        val TYPE_INITIALIZE_SETTING = 0
        val TYPE_WIFI_SETTING = 1
        val TYPE_FARMWARE_UPDATE = 2
        /**
         * Only this class can write it; it stays false until a task reports success.
         */
        var wlanSettingResult = false
            private set
    }

}
