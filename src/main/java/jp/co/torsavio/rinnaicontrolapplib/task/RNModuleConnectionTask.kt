/*
 * Sends a POST over HTTPS to a module address read from shared preferences, trusting a CA
 * certificate loaded from the app's assets, and saves the client ID and API key that come back in
 * the response headers. AsyncTask runs doInBackground off the main thread: it builds the trust
 * manager, sends the one-time pass as both the body parameter and the app-key header, and returns
 * true or false. onPostExecute then passes that result to the optional callback. Two private
 * helpers read a stream as UTF-8 text and cut three tagged values out of an HTML string into
 * shared preferences.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.os.AsyncTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManagerFactory
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.common.RNSSLSocketFactory
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * 端末をモジュールに接続
 * @param mContext アプリケーションコンテキスト
 * @param mOnePass リクエストに使用するワンタイムパス
 * @param mCallback 実行時のコールバック
 */
class RNModuleConnectionTask(private val mContext: Context, private val mOnePass: String, private val mCallback: RNModuleConnectionCallback?) : AsyncTask<String, Void, Boolean>() {
    companion object {
        val TAG = "RNCloudConnectionAPITask"
        /**
         * Milliseconds (30 seconds), used for both the connect and the read timeout.
         */
        private const val TIME_OUT = 30000
    }

    /**
     * The caller implements this to receive the Boolean from doInBackground on the UI thread; it
     * is true only when a 200 response carried both headers and they were saved.
     */
    interface RNModuleConnectionCallback {
        fun onPostExecute(result: Boolean?)
    }

    /** モジュール接続リクエストの前処理  */
    override fun onPreExecute() {
        super.onPreExecute()
    }

    /** モジュール接続リクエストのバックグラウンド処理  */
    override fun doInBackground(vararg params: String): Boolean? {

        // Declared outside the try so that a failure while loading the certificate leaves tmf null
        // instead of ending the task.
        var certFactory: CertificateFactory? = null
        var ca: X509Certificate? = null
        var tmf: TrustManagerFactory? = null

        try {
            certFactory = CertificateFactory.getInstance("X.509")
            // use closes the asset stream after parsing; the cast expects cacert.crt to hold an
            // X.509 certificate.
            ca = mContext.getResources().getAssets().open("cacert.crt").use { certFactory!!.generateCertificate(it) } as X509Certificate

            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty keystore, so the asset CA is the only root the
            // trust manager accepts.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", ca)

            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf!!.init(keyStore)
        } catch (e: Exception) {
            // Errors are only printed and execution continues; a null tmf later makes tmf!! throw
            // NullPointerException, which the next try turns into false.
            e.printStackTrace()
        }

        //ポストデータ
        val postData = mContext.getString(R.string.cloud_module_post_param, mOnePass)

        //リクエストURL
        val strUrl = mContext.getString(R.string.cloud_module_html, RNSharedPreference.getModuleIpAddress(mContext))

        var conn: HttpsURLConnection? = null
        try {
            val url = URL(strUrl)

            //　HTTPS接続用
            // HostnameVerifierを設定
            val hostNameVerifier = HostnameVerifier { _, _ -> true }

            //　接続情報
            conn = url.openConnection() as HttpsURLConnection
            conn.requestMethod = "POST"
            conn.hostnameVerifier = hostNameVerifier
            conn.connectTimeout = TIME_OUT
            conn.readTimeout = TIME_OUT
            // Null key managers mean no client certificate is sent; only the trust managers built
            // from the asset CA are used.
            conn.sslSocketFactory = RNSSLSocketFactory(null, tmf!!.trustManagers)

            val bytes = postData.toByteArray(charset("UTF-8"))
            // The length is the UTF-8 byte count, not the character count: ten ASCII characters
            // plus one two-byte character give 12.
            conn.setRequestProperty("Content-Length", bytes.size.toString())
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("app-key", mOnePass)

            conn.doOutput = true
            conn.doInput = true
            // リクエストボディの送信にはgetOutputSteamを使う
            val os = conn.outputStream
            val ps = PrintStream(os)
            ps.print(postData) //送信情報を書き込み
            ps.flush()
            // Closing the PrintStream also closes the connection's output stream, which finishes
            // the body before responseCode reads the reply.
            ps.close()

            //　HTTPリターンコードのチェック
            val status = conn.responseCode
            if (status != HttpsURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException, so the catch below logs it and
                // returns false.
                throw IOException("HttpStatus: " + conn.responseCode)
            } else {
                //HTTPヘッダをチェックする
                val headerMap = conn.headerFields
                // If the map has no entry under this name, !! throws NullPointerException and the
                // task returns false before anything is saved.
                val clientIdText = headerMap["clientid"]!![0]
                val apiKeyText = headerMap["api-key"]!![0]
                RNLog.d(TAG, "21427調査 clientid:" + clientIdText)
                RNLog.d(TAG, "21427調査 api-key: ***")

                // 情報の保持
                RNSharedPreference.getConnectionInfo(mContext)
                // Both values are written only after both were read, so either both are stored or
                // neither is.
                RNSharedPreference.setClientId_API(mContext, clientIdText)
                RNSharedPreference.setClientAPIKey(mContext, apiKeyText)
            }

            return true
        } catch (e: MalformedURLException) {
            RNLog.d(TAG, "URLのセットに失敗")
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            RNLog.d(TAG, "コネクションの準備に失敗")
            e.printStackTrace()
            return false
        } catch (e: NoSuchAlgorithmException) {
            RNLog.d(TAG, "アルゴリズム検出に失敗")
            return false
        } catch (e: KeyManagementException) {
            RNLog.d(TAG, "Key Manager Exception")
            return false
        } catch (e: NullPointerException) {
            RNLog.d(TAG, "null")
            return false
        } finally {
            // This runs on every exit, including the false returns, so an opened connection is
            // always released.
            if (conn != null) {
                conn.disconnect()
            }
        }

    }


    /**
     * モジュール接続リクエストの後処理
     *
     * @param result 実行結果
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // The callback is optional; when it is null, the result is dropped.
        if (mCallback != null) {
            mCallback.onPostExecute(result)
        }
    }

    /**
     * レスポンスをString型へ変換.
     *
     * @param res レスポンス
     * @return String型
     */
    private fun convertResponseToString(res: InputStream?): String {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(res!!, "UTF-8"))
            // use closes the reader when readText returns; the finally closes it again, which a
            // BufferedReader ignores.
            reader.use { bufferedReader -> return bufferedReader.readText() }
        } catch (e: UnsupportedEncodingException) {
            RNLog.d(TAG, "レスポンスのエンコーディング失敗")
            e.printStackTrace()
        } catch (e: IOException) {
            RNLog.d(TAG, "レスポンスの読み込み失敗")
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // This is reached only after a caught read or encoding error; a null stream makes !!
        // throw, and that exception leaves the method.
        return ""

    }

    /**
     * HTMLからルート証明書・クライアントID・クライアントキーを取り出して保存
     *
     * @param result HTML文字列
     */
    private fun parseHTMLString(result: String): Boolean {
        // Each value is cut out by splitting on its opening tag and then on its closing tag. Index
        // 0 holds the value and index 1 the rest of the text, which the next block searches.
        // Example: "x<p1>\nABC\n</p1>y" leaves "\nABC\n" at index 0.
        var refinedData = result.split("<p1>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        refinedData = refinedData[1].split("</p1>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Removes the first newline and then the last character, so "\nABC\n" becomes "ABC".
        refinedData[0] = refinedData[0].replaceFirst("\n".toRegex(), "")
        refinedData[0] = refinedData[0].substring(0, refinedData[0].length - 1)
        RNLog.d("root-ca", refinedData[0])
        RNSharedPreference.setCloudRootCA(mContext, refinedData[0])

        // Only the text after </p1> is searched, so the tags must appear in the order p1, p2, p3.
        // A missing tag leaves index 1 out of range and throws.
        refinedData = refinedData[1].split("<p2>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        refinedData = refinedData[1].split("</p2>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        refinedData[0] = refinedData[0].replaceFirst("\n".toRegex(), "")
        refinedData[0] = refinedData[0].substring(0, refinedData[0].length - 1)
        RNLog.d("client_id", refinedData[0])
        RNSharedPreference.setCloudCertClientId(mContext, refinedData[0])

        refinedData = refinedData[1].split("<p3>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        refinedData = refinedData[1].split("</p3>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        refinedData[0] = refinedData[0].replaceFirst("\n".toRegex(), "")
        refinedData[0] = refinedData[0].substring(0, refinedData[0].length - 1)
        RNLog.d("client_key", "***")
        RNSharedPreference.setCloudCertClientKey(mContext, refinedData[0])

        // Returns true whenever it reaches the end; failures show up as exceptions, not as false.
        return true
    }
}
