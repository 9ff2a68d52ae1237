package jp.co.torsavio.rinnaicontrolapplib.activity.watching

import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeStartActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.settings.RNAppSettingsActivity
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAlertDialog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.utils.RNBitUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

/**
 * Also answers the dialogs it opens (network error, terms update, call confirmation) through the
 * base class's positive and negative button callbacks.
 */
class RNWatchingTopActivity: RNBaseActivity() {

    /**
     * These strings form the protocol shared with the page scripts, so renaming one breaks
     * matching on the other side. The second regex in getParamsFromString spells out "methodname"
     * and "params" itself instead of using these constants.
     */
    companion object {
        private const val TAG = "RNWatchingTopActivity"
        private const val METHOD_WEBVIEW_TO_NATIVE = "webviewTonative"
        private const val METHOD_NATIVE_TO_WEBVIEW = "nativeTowebview"
        private const val JSON_METHOD_NAME = "methodname"
        private const val JSON_PARAMS = "params"
        private const val JSON_MAIN = "main"
        private const val JSON_CLIENT_ID = "clientid"
        private const val JSON_PASSWORD = "password"
        private const val JSON_CONNECTED_DEVICE_INFO = "connecteddeviceinfo"
        private const val JSON_NOTIFICATION_ON_OFF = "notificationonoff"
        private const val JSON_FIREBASE_ID = "firebaseid"
        private const val JSON_SUB_1 = "sub1"
        private const val JSON_SUB_2 = "sub2"
        private const val JSON_MAIN_OR_SUB = "mainorsub"
        private const val JSON_TARGET = "target"
        private const val METHOD_BLANK = "blank"
        private const val METHOD_GET_NATIVE_INFO = "getNativeInfo"
        private const val METHOD_MAIN_SUB = "mainsub"
        private const val METHOD_DELETE_HOME = "deleteHome"
        private const val METHOD_ERROR = "error"
        private const val METHOD_OPEN_BROWSER = "openInBrowser"
        internal const val METHOD_SET_PHONE_NUMBER = "setGuideContact"
        private const val METHOD_GET_PHONE_NUMBER = "getGuideContact"
        internal const val METHOD_START_ADD_HOUSE = "startAddHouse"
        internal const val METHOD_SET_CLIENT_IDPW = "setClientIdPw"
        private const val METHOD_GET_NATIVE_DEVICE_INFO = "getNativeDeviceInfo"
        private const val PARAMS_ID = "id"
        private const val PARAMS_ENL = "enl"
        private const val PARAMS_NO = "no"
        private const val PARAMS_EPC = "epc"
        private const val PARAMS_DATA = "data"
        private const val PARAMS_NAME = "name"
        private const val PARAMS_ENABLE = "enable"
        private const val PARAMS_RESULT = "result"
    }

    /** JSON形式のパラメータ  */
    private var json: String? = null

    /** WebView  */
    private lateinit var webView: WebView

    /** 電話番号  */
    private var phoneNumber: String? = null

    /** Activity表示有無  */
    private var isDisplay = true

    /** ブラウザバックボタンのリスナー  */
    private val browserBackListener = View.OnClickListener { backBrowser() }

    //------------------------------------------------------------------------------------------------
    //Override methods.
    //------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watching_top)

        setNavigationTitle(R.string.title_troubleshooting)
        setNavigationBack()

        // The layout is expected to hold a WebView under this id; the cast fails otherwise.
        webView = findViewById<View>(R.id.browser) as WebView
        val webSettings = webView.settings
        // JavaScript is required in both directions: pages reach native code by navigating from
        // script, and replies arrive as javascript: URLs.
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        // Every callback below that ends a load also calls removeSendingView, so the overlay shown
        // by displaySendingView in onResume never outlives a load.
        val webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The handler is passed to the dialog, which settles the load, so nothing here
                // calls proceed or cancel.
                showWebViewSSLErrorDialog(handler)
                removeSendingView()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Shows the view again after onReceivedError hid it, and refreshes the back button
                // because the history may have changed.
                view?.visibility = View.VISIBLE
                setBackButton()
                removeSendingView()
            }

            override fun onReceivedError(
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A failed image or script leaves the loaded page in place.
                if (request?.isForMainFrame == false) return
                // Hides the failed page after a main-frame error; the next onPageFinished makes
                // the view visible again.
                view?.visibility = View.INVISIBLE
                setBackButton()
                removeSendingView()
            }

            override fun onReceivedHttpAuthRequest(
                    view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Basic-auth credentials come from resources and are supplied only when this flag
                // is set; otherwise the handler is left untouched.
                if (resources.getBoolean(R.bool.watching_basic)) {
                    val username = getString(R.string.watching_user)
                    val password = getString(R.string.watching_pass)

                    RNLog.d("######", "user : " + username)

                    handler?.proceed(username, password)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // While the activity is paused, every URL falls back to default WebView loading
                // and no bridge call runs.
                if (!isDisplay) return false

                RNLog.d(TAG, "###### Load URL - " + url.orEmpty())
                // A tel: link never loads. For "tel:0120123456" the split gives ["tel",
                // "0120123456"], the dialog shows the second part, and the full URL is kept for
                // the dial intent.
                if (url != null && url.startsWith("tel:")) {
                    phoneNumber = url
                    val telArray = url.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    RNAlertDialog.showCustomDialog(this@RNWatchingTopActivity, RNAlertDialog.TAG_CALL_PHONE, telArray[1],
                            "", "発信", "キャンセル")

                    return true
                }

                val paramsList = getParamsFromString(url.orEmpty(), true)
                if (paramsList.isNotEmpty() && paramsList.size >= 1) {
                    val method = paramsList[0]
                    val jsonStr = paramsList[1]
                    RNLog.d(TAG, "###### method --- " + method + ", jsonStr --- " + jsonStr)
                    // Only webviewTonative is handled. Other app-api methods and ordinary links
                    // reach the final return false and load normally.
                    if (method == METHOD_WEBVIEW_TO_NATIVE) {
                        // Second pass over the JSON text. It needs "methodname" first, with no
                        // spaces around ':' or ','. Group 2 takes everything after "params": to
                        // the end, including the closing brace of the outer object.
                        val list = getParamsFromString(jsonStr, false)
                        if (list.isNotEmpty() && list.size >= 1) {
                            val methodName = list[0]
                            val params = list[1]
                            RNLog.d(TAG, "###### methodname --- " + methodName + ", params --- " + params)
                            // Some handlers send their own replies (moveToOperation,
                            // createDeleteHome, and openURL on error). The rest return a string
                            // that is passed to sendToWebview here.
                            if (methodName == METHOD_BLANK) {
                                moveToOperation(params)
                            } else if (methodName == METHOD_GET_NATIVE_INFO) {
                                val nativeInfo = createNativeInfo()
                                sendToWebview(nativeInfo)
                            } else if (methodName == METHOD_MAIN_SUB) {
                                sendToWebview(createMainSub())
                            } else if (methodName == METHOD_DELETE_HOME) {
                                createDeleteHome(params)
                            } else if (methodName == METHOD_OPEN_BROWSER) {
                                openURL(params)
                            } else if (methodName == METHOD_SET_PHONE_NUMBER) {
                                // On a parse failure setPhoneNumber has already sent an error and
                                // returns "". sendToWebview drops that empty string, so the page
                                // gets one reply.
                                sendToWebview(setPhoneNumber(params))
                            } else if (methodName == METHOD_GET_PHONE_NUMBER) {
                                // URLEncoder can throw here; in that case the page gets no reply
                                // at all.
                                try {
                                    sendToWebview(getPhoneNumber(params))
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }

                            } else if (methodName == METHOD_START_ADD_HOUSE) {
                                sendToWebview(startAddHouse(params))
                            } else if (methodName == METHOD_SET_CLIENT_IDPW) {
                                sendToWebview(setClientIDPW(params))
                            } else if (methodName == METHOD_GET_NATIVE_DEVICE_INFO) {
                                sendToWebview(createNativeDeviceInfo())
                            } else {
                                // An unrecognised method name still gets a reply, so the page is
                                // not left waiting.
                                RNLog.d(TAG, "###### Unknown methodname.")
                                sendErrorMessage()
                                return true
                            }

                            // Returning true keeps the WebView from trying to navigate to the
                            // app-api URL itself.
                            return true
                        } else {
                            // Reached when the app-api URL matched but its JSON text did not have
                            // the expected methodname/params layout.
                            RNLog.e("######", "Syntax error!")
                            sendErrorMessage()
                            return true
                        }
                    }
                }
                return false
            }
        }

        webView.webViewClient = webViewClient

        webView.webChromeClient = object : WebChromeClient() {}
    }

    public override fun onResume() {
        super.onResume()
        // Re-enables bridge handling, which onPause turned off.
        isDisplay = true
        // Passing true also deletes disk-cached files, so every resume fetches the pages again.
        webView.clearCache(true)

        // In cloud mode with a client ID, the watching flag is only recorded and loading continues
        // below. In cloud mode without one, nothing is recorded.
        if (RNSharedPreference.isCloudEnable(this)) {
            val connectionInfo = RNSharedPreference.getConnectionInfo(this)
            if (!connectionInfo.clientID.isEmpty()) {
                if (!RNBitUtils.getTargetFlag(applicationContext, RNBitUtils.KEY_WATCHING)) {
                    RNBitUtils.setTargetFlag(applicationContext, RNBitUtils.KEY_WATCHING)
                }
            }
        } else {
            // The first local-mode visit shows the refresh view and returns before any load;
            // refreshComple below loads the local page for this mode.
            if (!RNBitUtils.getTargetFlag(applicationContext, RNBitUtils.KEY_WATCHING)) {
                displayRefreshView()
                RNBitUtils.setTargetFlag(applicationContext, RNBitUtils.KEY_WATCHING)
                return
            }
        }

        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Offline, an alert is shown and the current page is left as it is.
        if (!RNAppManager.isNetworkConnect(cm)) {
            RNAlertDialog.showNetworkErrorAlert(this)
            return
        }

        var backUrl = RNSharedPreference.getWatchingBackURL(this)
        // The back URL is cleared as soon as it is read, so it applies to one resume only.
        RNSharedPreference.setWatchingBackURL(this, "")

        RNLog.d(TAG, "###### backurl : " + backUrl!!)

        if (RNSharedPreference.isCloudEnable(this)) {
            // "/" becomes empty, so the bare base URL loads; "/detail" gives watching_URL +
            // "/detail".
            if (backUrl == "/") backUrl = ""
            displaySendingView()
            RNLog.d(TAG, "###### webview load url : "
                    + getString(R.string.watching_URL) + backUrl)
            webView.loadUrl(getString(R.string.watching_URL) + backUrl)
        } else {
            RNLog.d(TAG, "###### ローカルhtmlを読み込み")
            /** Webviewで表示するURLを変更  */
            backUrl = when (backUrl) {
                "/", "" -> "/index"
                else -> backUrl
            }
            RNLog.d(TAG, "###### loadurl : " + backUrl + ".html")
            // For example, "" or "/" becomes ENL_watching_URL + "/index.html", and "/guide"
            // becomes ENL_watching_URL + "/guide.html".
            webView.loadUrl(getString(R.string.ENL_watching_URL) + backUrl + ".html")
        }

        /** 利用規約表示のチェック  */
        val isCheckUpdateTerms = RNSharedPreference.getIsCheckUpdateTerms(applicationContext)
        // The terms alert comes back on every resume until the stored flag is set. Its OK button
        // opens the terms activity.
        if (!isCheckUpdateTerms) {
            RNAlertDialog.showUpdateTermsAlert(this)
        }
    }

    /**
     * Repeats the local branch of onResume. Unlike onResume, it leaves the stored back URL in
     * place.
     */
    override fun refreshComple() {
        super.refreshComple()
        if (!RNSharedPreference.isCloudEnable(this)) {
            var backUrl = RNSharedPreference.getWatchingBackURL(this)
            RNLog.d(TAG, "###### backurl : " + backUrl!!)
            RNLog.d(TAG, "###### ローカルhtmlを読み込み")
            /** Webviewで表示するURLを変更  */
            backUrl = when (backUrl) {
                "/", "" -> "/index"
                else -> backUrl
            }
            RNLog.d(TAG, "###### loadurl : " + backUrl + ".html")
            webView.loadUrl(getString(R.string.ENL_watching_URL) + backUrl + ".html")
        }
    }

    override fun onPause() {
        super.onPause()
        // From here until the next onResume, shouldOverrideUrlLoading skips the bridge.
        isDisplay = false
    }

    public override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
        super.onClickPositiveButton(dialog, tag)

        /** アラート-OKボタンのイベント判別に使用  */
        when (tag) {
            RNAlertDialog.TAG_NETWORK_ERROR_ALERT -> dialog.dismiss()
            RNAlertDialog.TAG_UPDATE_TERMS -> {
                dialog.dismiss()
                // The update-terms OK button opens the terms activity.
                pushActivity(RNUpdateTermsOfServiceActivity::class.java, false, true)
            }
            RNAlertDialog.TAG_CALL_PHONE -> {
                dialog.dismiss()
                // phoneNumber holds the whole "tel:..." URL from shouldOverrideUrlLoading, so it
                // parses straight into a dial URI. ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                val uri = Uri.parse(phoneNumber)
                startActivity(Intent(Intent.ACTION_DIAL, uri))
            }
        }
    }

    public override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
        super.onClickNegativeButton(dialog, tag)

        /** アラート-キャンセルボタンのイベント判別に使用  */
        when (tag) {
            // Cancel on the call dialog closes it without dialling.
            RNAlertDialog.TAG_CALL_PHONE -> dialog.dismiss()
        }
    }

    //------------------------------------------------------------------------------------------------
    //Normal methods.
    //------------------------------------------------------------------------------------------------
    /**
     * バックボタンを設定する
     */
    private fun setBackButton() {
        // WebViewがバックできるか確認．
        if (webView.canGoBack()) {
            // Offers a navigation-bar back button only while the WebView has history to return to;
            // called after each finished or failed load.
            setBrowserBack(browserBackListener)
        } else {
            removeNavigationRightButton()
        }
    }

    /**
     * ブラウザバックボタン
     */
    private fun backBrowser() {
        // Guards against a click that arrives after the history has emptied.
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }

    /**
     * 正規表現を使用して、メソッド名、及びJSON形式のパラメータを抽出する
     *
     * @param str コンテンツ本文
     * @param isURL 検索対象がURLか否か
     *
     * @return JSON形式で定義されたパラメータ
     */
    private fun getParamsFromString(str: String, isURL: Boolean): List<String> {
        // Returns a flat list in which each match adds two entries, group 1 then group 2; no match
        // gives an empty list. Callers read only the first pair.
        val list = ArrayList<String>()
        val p: Pattern

        if (isURL) {
            p = Pattern.compile("app-api://(.+)\\((.+)\\)")
        } else {
            p = Pattern.compile("\"methodname\":\"(.+)\",\"params\":(.+)")
        }
        val matcher = p.matcher(str)
        while (matcher.find()) {
            list.add(matcher.group(1))
            list.add(matcher.group(2))
        }

        return list
    }

    /**
     * 電話番号を返す
     *
     * @param json json
     * @return String JSON形式の文字列
     */
    @Throws(UnsupportedEncodingException::class)
    internal fun getPhoneNumber(json: String): String {
        // The name is URL-encoded as UTF-8, the reverse of the decoding in setPhoneNumber.
        // User-info slots 1 and 4 are the same slots setPhoneNumber writes.
        val m = object : HashMap<String, Any>() {
            init {
                put(JSON_METHOD_NAME, METHOD_GET_PHONE_NUMBER)
                put(JSON_PARAMS, object : HashMap<String, Any>() {
                    init {
                        put("name", URLEncoder.encode(RNSharedPreference.getUserInfo(this@RNWatchingTopActivity, 1), "UTF-8"))
                        put("telnum", RNSharedPreference.getUserInfo(this@RNWatchingTopActivity, 4).orEmpty())
                    }
                })
            }
        }

        // The reply echoes getGuideContact as its method name, wrapping the name and telnum.
        return JSONObject(m).toString()
    }

    /**
     * 電話番号の名前を設定する
     *
     * @param json json
     * @return String JSON形式の文字列
     */
    internal fun setPhoneNumber(json: String): String {
        try {
            // The params are parsed as given, with no URL decoding; only the name inside them is
            // decoded. "name" and "telnum" must both be present, or a JSONException sends the
            // error reply.
            val basicObject = JSONObject(json)
            val name = basicObject.getString("name")
            val telnum = basicObject.getString("telnum")
            // URLDecoder turns "%20" and "+" into spaces, so "Home%20Line" is stored as "Home
            // Line".
            val decodeName = URLDecoder.decode(name, "UTF-8")
            RNLog.d("#### setPhoneNumber", "name:" + name)
            RNLog.d("#### setPhoneNumber", "number:" + telnum)
            RNLog.d("#### setPhoneNumber", "decodeName:" + decodeName)

            RNSharedPreference.setUserInfo(this, 1, decodeName)
            RNSharedPreference.setUserInfo(this, 4, telnum)

            val m = object : HashMap<String, Any>() {
                init {
                    put("result", "0")
                    put("errorcode", "0")
                    put("errormessage", "")
                }
            }

            // A fixed success reply with result and errorcode "0" and an empty errormessage.
            return JSONObject(m).toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            sendErrorMessage()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            sendErrorMessage()
        }

        // Reached only after an error reply has been sent. sendToWebview ignores the empty string.
        return ""
    }

    /**
     * URLを開く
     *
     * @param json json
     */
    internal fun openURL(json: String) {
        try {
            // Unlike the other handlers, the whole params text is URL-decoded before parsing. Only
            // JSONException is caught here.
            val decode = URLDecoder.decode(json, "UTF-8")
            val basicObject = JSONObject(decode)
            val url = basicObject.getString("url")
            val backurl = basicObject.getString("backurl")
            // The back URL is stored before leaving, so the next onResume reloads that page rather
            // than the start page.
            RNSharedPreference.setWatchingBackURL(this, backurl)
            openBrower(url)
        } catch (e: JSONException) {
            e.printStackTrace()
            sendErrorMessage()
        }
    }

    /**
     * 家庭追加を開始する
     *
     * @param json json
     * @return String  JSON形式の文字列
     */
    internal fun startAddHouse(json: String): String {
        // The activity is pushed first, and the success reply is built and sent after that call
        // returns.
        pushActivity(RNInitializeStartActivity::class.java, true, true)

        val m = object : HashMap<String, Any>() {
            init {
                put("result", "0")
            }
        }

        return JSONObject(m).toString()
    }

    /**
     * クライアントID・パスワードを設定する
     *
     * @param json json
     * @return String  JSON形式の文字列
     */
    internal fun setClientIDPW(json: String): String {
        try {
            // Both "clientid" and "password" are required. If either is missing, an error reply is
            // sent and "" is returned, which sendToWebview ignores.
            val basicObject = JSONObject(json)
            val clientid = basicObject.getString("clientid")
            val password = basicObject.getString("password")

            RNSharedPreference.setAuthClientIDPw(this, clientid, password)
        } catch (e: JSONException) {
            e.printStackTrace()
            sendErrorMessage()
            return ""
        }

        // Success reply with fixed values; nothing here checks the stored credentials.
        val m = object : HashMap<String, Any>() {
            init {
                put("result", "0")
                put("connectResult", "0")
                put("hp_ipaddress", "")
            }
        }

        return JSONObject(m).toString()
    }

    /**
     * 指定したOperationへ遷移する
     *
     * @param params パラメータ
     */
    private fun moveToOperation(params: String) {
        try {
            // "id" must be an integer and "backurl" must be present; otherwise the catch below
            // sends the error reply.
            val basicObject = JSONObject(params)
            val id = basicObject.getInt(PARAMS_ID)

            val backurl = basicObject.getString("backurl")
            // The back URL is stored before the id is checked, so even a rejected id replaces it.
            RNSharedPreference.setWatchingBackURL(this, backurl)
            RNLog.d(TAG, "backurl : " + backurl)

            RNLog.d(TAG, "###### Redirect id --- " + id)
            // id 10 maps to APP_SETTINGS, which opens settings and gets a blank reply. id 7 maps
            // to MANUAL, which falls into else and gets an error. An id with no entry, such as 99,
            // gives null and an error.
            val operationId = OperationId.getId(id)
            var isHandled = false
            if (operationId == null) {
                RNLog.e(TAG, "###### Operation id cannot convert!")
                sendErrorMessage()
                return
            } else {
                when(operationId) {
                    OperationId.APP_SETTINGS -> {
                        pushActivity(RNAppSettingsActivity::class.java, false, true)
                        isHandled = true
                    }
                    else -> {
                        RNLog.e("######", "Move to operation error!")
                    }
                }
            }

            if (isHandled) {
                sendToWebview(createBlankCallbackParams())
            } else {
                sendErrorMessage()
            }
        } catch (e: JSONException) {
            RNLog.e("######", "Json parse error!")
            sendErrorMessage()
        }

    }

    /**
     * ネイティブ情報作成
     *
     * @return JSON形式の文字列NativeInfoを作成する。
     */
    private fun createNativeInfo(): String {
        // The stored module JSON goes to the page unchanged. If it is an empty string,
        // sendToWebview drops it and the page gets no reply.
        val json = RNSharedPreference.getModuleJson(this)
        RNLog.d(TAG, "###### NativeInfo json --- " + json)

        return json
    }

    /**
     * ネイティブ機器情報取得
     *
     * @return JSON形式の文字列
     */
    private fun createNativeDeviceInfo(): String {

        // The values are placed inside quotes verbatim with no escaping. The result is
        // {"methodname":"getNativeDeviceInfo","params":{"deviceclientid":...,"deviceclientpw":...}}.
        return String.format(
                "{\"%s\":\"%s\",\"%s\":{\"%s\":\"%s\",\"%s\":\"%s\"}}",
                JSON_METHOD_NAME, METHOD_GET_NATIVE_DEVICE_INFO,
                JSON_PARAMS, "deviceclientid", RNSharedPreference.getClientId_API(this), "deviceclientpw", RNSharedPreference.getClientAPIKey(this)
        )
    }

    /**
     * 空のレスポンスを返す
     *
     * @return JSON形式の文字列
     */
    private fun createBlankCallbackParams(): String {
        // Produces {"methodname":"blank","params":{}}, the success reply for moveToOperation.
        return String.format("{\"%s\":\"%s\",\"%s\":{}}", JSON_METHOD_NAME, METHOD_BLANK, JSON_PARAMS)
    }

    /**
     * メイン・サブの状態を作成する
     *
     * @return JSON形式の文字列
     */
    private fun createMainSub(): String {
        val mainorsub = RNSharedPreference.getWatchingMainSubStatus(applicationContext)
        // If the stored status is "main", the reply is
        // {"methodname":"mainsub","params":{"result":"main"}}. An empty status is reported as
        // "other".
        val status = if (mainorsub.isEmpty()) "other" else mainorsub
        val result = String.format(
                "{\"%s\":\"%s\",\"%s\":{\"%s\":\"%s\"}}",
                JSON_METHOD_NAME, METHOD_MAIN_SUB,
                JSON_PARAMS, PARAMS_RESULT, status
        )
        RNLog.d(TAG, "mainsub : " + result)

        // Resetting to "other" after reading means a stored status is reported once; later calls
        // return "other" until it is set again.
        RNSharedPreference.setWatchingMainSubStatus(applicationContext, "other")

        return result
    }

    /**
     * モジュール情報から除去する.
     *
     * @param params JSON形式の文字列
     */
    internal fun createDeleteHome(params: String) {
        try {
            // 成功した場合は即レスポンスを返し、失敗した場合のみエラーを返す
            val basicObject = JSONObject(params)
            // The broad catch below also covers a missing "target" key.
            val target = basicObject.getString(JSON_TARGET)
            val result = RNSharedPreference.removeModuleInfo(this, target)
            // removeModuleInfo returning false sends the error reply instead of the deleteHome
            // reply.
            if (!result) {
                sendErrorMessage()
                return
            }

            // The success reply carries deleteHome as its method name and an empty params object.
            val blankResponse = String.format(
                    "{\"%s\":\"%s\",\"%s\":{}}",
                    JSON_METHOD_NAME, METHOD_DELETE_HOME,
                    JSON_PARAMS)
            sendToWebview(blankResponse, "DeleteHome")

        } catch (e: Exception) {
            sendErrorMessage()
            e.printStackTrace()
        }
    }

    /**
     * エラーレスポンス送信
     */
    private fun sendErrorMessage() {
        // Produces {"methodname":"error","params":{}}, the single failure reply shared by all
        // handlers.
        val errorResponse = String.format(
                "{\"%s\":\"%s\",\"%s\":%s}",
                JSON_METHOD_NAME, METHOD_ERROR,
                JSON_PARAMS, "{}")
        sendToWebview(errorResponse)
    }

    /**
     * webviewへ情報を送るサービスを呼び出し
     *
     * @param params JSON形式の文字列
     * @param tag    ログタグ
     */
    private fun sendToWebview(params: String?, tag: String = "") {
        // Null or empty input sends nothing. Handlers rely on this when they return "" after
        // sending their own error.
        if (params == null || params.length < 1) {
            RNLog.d(TAG, "#### send to webview empty error")
            return
        }

        if (tag != "") {
            RNLog.d(TAG, "#### " + tag + " - " + params)
        } else {
            RNLog.d("sendToWebView", "params:" + params)
        }

        // params is inserted raw as the argument of the page's global nativeTowebview function. It
        // therefore arrives as a JavaScript object literal, not a string, and must be a valid
        // expression.
        webView.loadUrl("javascript:$METHOD_NATIVE_TO_WEBVIEW($params)")
    }

    /**
     * 指定Operationへ遷移する為のID
     */
    enum class OperationId private constructor(private val id: Int) {
        /**
         * The numbers are the values a page sends as "id" to the blank method. Of these entries,
         * moveToOperation acts only on APP_SETTINGS.
         */
        MANUAL(7),
        APP_SETTINGS(10),
        APP_GUIDE(13),
        LAN_SETUP(14);

        fun getInt(): Int {
            return id
        }

        companion object {
            /**
             * A linear search over values(); an unmatched number returns null, and moveToOperation
             * answers that with the error reply.
             */
            fun getId(target: Int): OperationId? {
                values().forEach {
                    if (it.getInt() == target) {
                        return it
                    }
                }

                return null
            }
        }
    }

}
