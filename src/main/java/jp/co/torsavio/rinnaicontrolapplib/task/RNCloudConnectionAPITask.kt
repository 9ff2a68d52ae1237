/*
 * Exchanges stored API credentials for client credentials through a cloud POST on a background
 * thread. doInBackground reads the API key and a colon-separated client ID from RNSharedPreference
 * and sends the sixth field as {"code":...}. It parses clientid and clientpw from the reply, saves
 * them as module info with the one-pass value, and writes them into the main, sub1 or sub2 slot of
 * the stored connection info. It returns true only when every step succeeds. onPostExecute hands
 * that boolean to the optional callback on the UI thread.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.os.AsyncTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.json.JSONException
import org.json.JSONObject

//
// クラウドAPIコネクションタスク
//
class RNCloudConnectionAPITask(
    private val mContext: Context,
    onePass: String,
    callback: RNCloudConnectAPICallback?
) : AsyncTask<String, Void, Boolean>() {

    /**
     * Gets the background result: true means the credentials were fetched and saved. False covers
     * missing preferences, a short client ID, or a caught URL, I/O or JSON failure.
     */
    interface RNCloudConnectAPICallback {

        fun onPostExecute(result: Boolean?)

    }

    private val mCallback: RNCloudConnectAPICallback?

    private val mOnePass: String

    init {
        // メンバ変数初期化
        mCallback = callback
        mOnePass = onePass
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(
        vararg params: String
    ): Boolean {

        // APIキー取得
        val api_key: String? = RNSharedPreference.getClientAPIKey(mContext)
        // A null or empty key ends the task before any network work, so the callback sees false.
        if (api_key == null || api_key.isEmpty()) {

            // APIキー取得失敗
            RNLog.d(TAG, "api_keyが見つからない");

            return false
        }

        // API_ClientID取得
        val api_clientID: String? = RNSharedPreference.getClientId_API(mContext)
        if (api_clientID == null || api_clientID.isEmpty()) {

            // API_ClientID取得失敗
            RNLog.d(TAG, "api_clientIDが見つからない");

            return false
        }

        // ローカル変数
        var ret = false
        var url: URL
        var connection: HttpURLConnection? = null
        var os: OutputStream? = null
        var printStream: PrintStream? = null
        var `is`: InputStream? = null
        var response: String
        var reqData: String
        var resJSON: JSONObject

        try {

            // URL設定
            url = URL(mContext.getString(R.string.cloud_client_api_post_url))

            // コネクション設定
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = TIME_OUT
            connection.readTimeout = TIME_OUT
            connection.setRequestProperty("x-api-key", api_key) //API key
            connection.setRequestProperty("content-type", "application/json")
            connection.requestMethod = "POST" //POSTを設定
            connection.doOutput = true
            connection.doInput = true

            // 「api.clientID」を「:」で分割して6番目の文字列を送信
            val strarry = api_clientID.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The split drops trailing empty fields. For example, "a:b:c:d:e:f" gives six parts
            // and strarry[5] is "f". By contrast, "a:b:c:d:e:" loses its trailing empty part,
            // keeps five, and fails here.
            if (strarry.size < 6) {

                // パースに失敗
                RNLog.d(TAG, "api_clientIDの取得に失敗");

                // Returning inside try still runs finally, which disconnects the connection that
                // was opened but not yet connected.
                return false
            }

            // リクエストデータ
            reqData = String.format("{\"code\":\"%s\"}", strarry[5])

            // HTTP接続
            connection.connect()

            // POSTデータ送信処理
            os = connection.outputStream
            // Parsing the formatted text as JSON makes a code containing a quote raise
            // JSONException instead of sending broken JSON.
            val json = JSONObject(reqData).toString()
            printStream = PrintStream(os)
            printStream.print(json)
            // Closing the PrintStream also closes os, which ends the request body before the
            // response is read.
            printStream.close()

            // レスポンスを取得
            connection.responseCode
            // Reading responseCode first makes the request go out. getInputStream throws
            // IOException for status 400 and above, and the IOException handler turns that into
            // false.
            `is` = connection.inputStream
            // A read failure yields an empty string, which JSONObject rejects, so the task then
            // reports false.
            response = convertResponseToString(`is`)

            // レスポンス出力（パスワードは伏せる）
            RNLog.d(TAG, String.format("レスポンスパース前：%d文字", response.length))
            resJSON = JSONObject(response)
            RNLog.d(TAG, String.format("レスポンスパース後：%s", maskClientPassword(resJSON)))

            // クライアントID・パスワード取得
            val clientID = resJSON.getString("clientid") // client_id
            val clientPW = resJSON.getString("clientpw") // client_pw
            // Both fields are read before anything is stored, so a missing clientid or clientpw
            // throws before any preference changes.
            RNSharedPreference.setModuleInfo(mContext, clientID, clientPW, mOnePass, "")
            var connectionObject = RNSharedPreference.getConnectionInfo(mContext)
            // Outside sub-device search, the main slot is overwritten. Otherwise sub1 is filled
            // while its ID is null or empty, and once sub1 holds an ID every later call overwrites
            // sub2.
            if (!RNSharedPreference.getIsSubSearchDevice(mContext)) {
                connectionObject.clientID = clientID
                connectionObject.clientPW = clientPW
            } else {
                if (connectionObject.sub1ClientID == null
                    || connectionObject.sub1ClientID == ""
                ) {
                    connectionObject.sub1ClientID = clientID
                    connectionObject.sub1ClientPW = clientPW
                } else {
                    connectionObject.sub2ClientID = clientID
                    connectionObject.sub2ClientPW = clientPW
                }
            }


            // ### 接続情報を端末に保存
            RNSharedPreference.setConnectionInfo(mContext, connectionObject)

            // ###ログ出力（パスワードは伏せる）
            RNLog.d(
                TAG,
                "##### MQTTClientData. mainID:"
                        + connectionObject.clientID
                        + " mainPW:****"
                        + " sub1ID:"
                        + connectionObject.sub1ClientID
                        + " sub1PW:****"
                        + " sub2ID:"
                        + connectionObject.sub2ClientID
                        + " sub2PW:****"
            )

            // 終了
            ret = true

        } catch (e: MalformedURLException) {
            RNLog.d(TAG, "URLのセットに失敗");
            e.printStackTrace()
            ret = false

        } catch (e: IOException) {
            RNLog.d(TAG, "コネクションの準備に失敗");
            e.printStackTrace()
            ret = false

        } catch (e: JSONException) {
            RNLog.d(TAG, "JSONのパースに失敗");
            e.printStackTrace()
            ret = false

        } finally {

            // 終了処理
            connection?.disconnect()

            // PrintStreamをクローズ
            printStream?.close()

            // Each close has its own try, so a failure closing os still lets the input stream be
            // closed.
            try {

                // PostStringをクローズ
                if (os != null)
                    os!!.close()

            } catch (e: IOException) {

                e.printStackTrace()
            }

            try {

                // InputStreamをクローズ
                if (`is` != null)
                    `is`!!.close()

            } catch (e: IOException) {

                e.printStackTrace()
            }

        }

        return ret
    }

    /**
     * When no callback was given, the result is simply dropped.
     */
    override fun onPostExecute(
        result: Boolean?
    ) {
        super.onPostExecute(result)

        // 終了通知
        mCallback?.onPostExecute(result)
    }

    /**
     * ログ出力用にパスワードを伏せたJSON文字列を返す
     */
    private fun maskClientPassword(json: JSONObject): String {
        // Masking works on a copy made through a string, so the parsed response still holds the
        // real clientpw for the reads that follow.
        val masked = JSONObject(json.toString())
        if (masked.has("clientpw")) {
            masked.put("clientpw", "****")
        }
        return masked.toString()
    }

    /**
     * InputStreamからStringを返す
     */
    private fun convertResponseToString(`is`: InputStream): String {

        val s: String

        try {

            // The use block closes the reader and the wrapped stream. On either failure the caller
            // gets an empty string instead.
            s = BufferedReader(InputStreamReader(`is`, "UTF-8")).use { it.readText() }
        } catch (e: UnsupportedEncodingException) {
            RNLog.d(TAG, "レスポンスのエンコーディング失敗");

            e.printStackTrace()

            return ""

        } catch (e: IOException) {
            RNLog.d(TAG, "レスポンスの読み込み失敗");

            e.printStackTrace()

            return ""
        }

        return s
    }

    companion object {

        // ログ用TAG
        val TAG = "RNCloudConnectionAPITask"

        /**
         * This value is applied to both connect and read, so each phase of a stalled exchange can
         * take up to 30 seconds.
         */
        private const val TIME_OUT = 30000  //30秒
    }
}
