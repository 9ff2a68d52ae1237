/*
 * Sends the given body by POST to the given URL through RNHttpConnection on a background thread.
 * It reports to the callback whether the response code was exactly HTTP 200, and every failure is
 * turned into false instead of an exception.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.os.AsyncTask
import java.io.IOException
import java.net.HttpURLConnection
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import jp.co.torsavio.rinnaicontrolapplib.common.RNHttpConnection
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

class RNWLANSettingTask(context: Context,private val mUrl:String,private val mPostBody: String,private val mCallback: RNWLANSettingTaskCallback) : AsyncTask<Int,Int,Boolean>() {
    private var mContext : Context? = null

    init {
        mContext = context
    }

    override fun doInBackground(vararg params: Int?): Boolean {
        val connection = RNHttpConnection()
        // The timeout is set on the connection before the request, so it covers this one call.
        connection.setTimeout(20000)

        try {
            val code = connection.getResponseCodeConnectHttp(mContext!!,mUrl,mPostBody,RNHttpConnection.POST)

            RNLog.d("Response","Code: $code")
            // Only 200 counts as success; any other code, such as 201 or 204, reports false.
            return code == HttpURLConnection.HTTP_OK
        } catch (e: SSLHandshakeException) {
            e.printStackTrace()
            RNLog.d("Response","SSLHandshakeException")
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            RNLog.d("Response","IOException")
            return false
        } catch (e: CertificateException) {
            e.printStackTrace()
            RNLog.d("Response","CertificateException")
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            RNLog.d("Response","Exception")
            return false
        }
    }

    override fun onPostExecute(result: Boolean?) {
        // result is never null here because doInBackground returns a Boolean on every path.
        mCallback.onSettingComplete(this,result!!)
    }

    interface RNWLANSettingTaskCallback {
        /**
         * Passing the sender lets one callback tell several running tasks apart.
         */
        fun onSettingComplete(sender : RNWLANSettingTask, result : Boolean)
    }
}
