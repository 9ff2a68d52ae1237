/*
 * Sends a cloud initialization request built from stored credentials and reports whether the
 * server accepted it. doInBackground runs on a worker thread and does all the work. It reads the
 * API key, connection info and module list from RNSharedPreference, POSTs one JSON body to the URL
 * held in the string resources, and parses the reply. When the reply's "status" is "successfully",
 * the stored parts are reset and true is returned; every other path returns false. onPostExecute
 * runs on the UI thread and hands that Boolean to the optional callback.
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

/**
 * クラウド接続情報を初期化するAsyncTask
 *
 */
internal class RNCloudInfoInitAPITask(private val mContext: Context,
               private val mCallback: RNCloudInfoInitAPICallback?) : AsyncTask<String, Void, Boolean>() {

     interface RNCloudInfoInitAPICallback {
        fun onPostExecute(result: Boolean?)
     }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String): Boolean? {

        // api_keyを取得する
        val api_key = RNSharedPreference.getClientAPIKey(mContext)
        // A null or empty key ends the task with false before any network work, so the callback
        // still receives false.
        if (api_key == null || api_key.isEmpty()) {
            RNLog.d(TAG, "api_keyが見つからない")
            return false
        }

        // クラウド接続情報を取得する
        val connInfo = RNSharedPreference.getConnectionInfo(mContext)
        // Missing connection info is treated the same way, returning false with no request sent.
        if (connInfo == null) {
            RNLog.d(TAG, "クラウド接続情報が見つからない")
            return false
        }

        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        var printStream: PrintStream? = null

        // This stays false unless the server status matches exactly, so every caught exception
        // below also yields false.
        var isSuccess = false
        try {
            val url = URL(mContext.getString(R.string.cloud_information_init_url))
            urlConnection = url.openConnection() as HttpURLConnection

            // 30秒の接続タイムアウトを設定する
            urlConnection!!.connectTimeout = TIME_OUT

            // 30秒の通信タイムアウトを設定する
            urlConnection.readTimeout = TIME_OUT

            // HTTPヘッダの設定---------------------------------------------------------------------------
            urlConnection.setRequestProperty("x-api-key", api_key)
            urlConnection.setRequestProperty("content-type", "application/json")

            // HTTPメソッドの設定
            urlConnection.requestMethod = "POST"

            // HTTPリクエストのoutputを書き込む
            urlConnection.doOutput = true

            // HTTPレスポンスからのinputを受け取る
            urlConnection.doInput = true

            // JSONボディの作成
            val sb = StringBuilder()

            // 登録済みモジュールごとに接続情報を連結する
            val aryModuleInfo = RNSharedPreference.getModuleInfo(mContext)
            if (aryModuleInfo != null) {
                val count = aryModuleInfo.length()
                // With two modules the loop builds
                // {"clientid":"a","clientpw":"x"},{"clientid":"b","clientpw":"y"}. A null or empty
                // array leaves sb empty, giving {"ids":[]}.
                for (i in 0..count - 1) {
                    // 2つ目のモジュール以降はカンマで繋げる
                    if (i > 0) {
                        sb.append(",")
                    }

                    val wrk = aryModuleInfo.getJSONObject(i)
                    // The stored "password" field is sent as "clientpw". JSONObject.quote escapes
                    // and wraps each value, and getString throws JSONException if either field is
                    // absent, which aborts the whole request.
                    sb.append(String.format("{\"clientid\":%s,\"clientpw\":%s}", JSONObject.quote(wrk.getString("clientid")), JSONObject.quote(wrk.getString("password"))));
                }
            }

            val contents = String.format("{\"ids\":[%s]}", sb.toString())

            // HTTPリクエスト
            urlConnection.connect()
            outputStream = urlConnection.outputStream
            // Parsing the hand-built text back through JSONObject rejects malformed JSON with a
            // JSONException before any body bytes are written.
            val body = JSONObject(contents).toString()
            printStream = PrintStream(outputStream!!)
            printStream.print(body)
            // Closing the PrintStream flushes the body and also closes the underlying output
            // stream.
            printStream.close()

            // HTTPのレスポンスコードの取得
            val status = urlConnection.responseCode
            // The code is only logged; success is judged from the body alone.
            RNLog.d(TAG, String.format("レスポンスコード：%s", status))

            // 結果をStringへ変換
            inputStream = urlConnection.inputStream
            var result = convertResponseToString(inputStream)

            RNLog.d(TAG, String.format("レスポンスパース前：%s", result))

            // Jsonへパース
            val jso = JSONObject(result)
            RNLog.d(TAG, String.format("レスポンスパース後：%s", jso.toString()))

            // getString throws JSONException when the reply has no "status" key.
            val callbackstatus = jso.getString("status")
            if (callbackstatus.isNotEmpty()) {
                if (callbackstatus == "successfully") {
                    RNLog.d(TAG, "Initialize success !!!")

                    // パーツ群のリセットを行う
                    RNSharedPreference.partsOfReset(mContext)

                    isSuccess = true

                } else {
                    RNLog.e(TAG, "Initialize failed...")

                }
            } else {
                RNLog.e(TAG, "Status is Empty !!")
            }
        } catch (e: MalformedURLException) {
            RNLog.d(TAG, "URLのセットに失敗")
            e.printStackTrace()
        } catch (e: IOException) {
            RNLog.d(TAG, "コネクションの準備に失敗")
            e.printStackTrace()
        } catch (e: JSONException) {
            RNLog.d(TAG, "JSONのパースに失敗")
            e.printStackTrace()
        } finally {
            // The finally block runs on every path, so the connection is released even after a
            // parse failure; streams that were never opened are skipped.
            urlConnection?.disconnect()
            printStream?.close()
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return isSuccess
    }
    /**
     * The result is forwarded unchanged; with a null callback it is simply dropped.
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        mCallback?.onPostExecute(result)
    }

    /**
     * Reads the whole stream as UTF-8 text. On a read error it returns the empty string, which
     * then fails JSON parsing in the caller and yields false.
     */
    private fun convertResponseToString(res: InputStream?): String {
        var s = ""

        try {
            s = BufferedReader(InputStreamReader(res!!, "UTF-8")).use { it.readText() }

        } catch (e: UnsupportedEncodingException) {
            RNLog.d(TAG, "レスポンスのエンコーディング失敗")
            e.printStackTrace()
        } catch (e: IOException) {
            RNLog.d(TAG, "レスポンスの読み込み失敗")
            e.printStackTrace()
        }

        return s
    }

    companion object {
        private const val TAG = "RNCloudInfoInitAPITask"
        /**
         * 30 * 1000 = 30000 milliseconds, used for both the connect and read timeouts.
         */
        private const val TIME_OUT = 30 * 1000
    }
}
