/*
 * Sends HTTP and HTTPS requests over HttpURLConnection. The two response-code methods report only
 * the status, connect returns the body of a GET or form-encoded POST, and upload posts a multipart
 * form with one file part. An instance's cache flag and connect timeout apply to every later
 * request made through it. For HTTPS, the trust setup loads a CA certificate from the cacert.crt
 * asset and checks against VERIFY_HOSTNAME; getResponseCodeConnect applies it before sending.
 */
package jp.co.torsavio.rinnaicontrolapplib.common

import android.content.Context

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Random

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManagerFactory

class RNHttpConnection {
    private var mIsUseCache = false
    /**
     * Connect timeout in milliseconds, 30000 by default; only the connect timeout is set, no read
     * timeout.
     */
    private var mTimeoutMills = 30000

    fun setCacheMode(isUseCache: Boolean) {
        mIsUseCache = isUseCache
    }

    fun setTimeout(timeoutMillis: Int) {
        mTimeoutMills = timeoutMillis
    }

    /**
     * For GET, paramsString is appended to orgUrl unchanged, so it must already carry any
     * separator and encoding; for POST it is written as the body. The cast requires an https URL,
     * otherwise it throws ClassCastException.
     */
    fun getResponseCodeConnect(context: Context, orgUrl: String, paramsString: String, method: String): Int {
        val isPost = POST == method

        val requestUrl = StringBuffer(orgUrl)
        if (!isPost) {
            requestUrl.append(paramsString)
        }
        val url = URL(requestUrl.toString())
        val conn = url.openConnection() as HttpsURLConnection

        try {
            // A failure in the trust setup is printed, and the request still goes ahead with
            // whatever was configured before the exception.
            disableSSLCertificateChecking(context, conn)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        conn.connectTimeout = mTimeoutMills

        if (isPost) {
            conn.requestMethod = POST
            conn.doOutput = true
            conn.doInput = true
            val os = conn.outputStream
            val out = PrintStream(os)
            out.print(paramsString)
            out.close()
        } else {
            conn.requestMethod = GET
        }

        try {
            // Reading responseCode sends the request and waits for the status; disconnect runs in
            // finally whether that succeeds or throws.
            return conn.responseCode
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Same flow as getResponseCodeConnect, over a plain HttpURLConnection and with no trust setup.
     */
    fun getResponseCodeConnectHttp(context: Context, orgUrl: String, paramsString: String, method: String): Int {
        val isPost = POST == method

        val requestUrl = StringBuffer(orgUrl)
        if (!isPost) {
            requestUrl.append(paramsString)
        }
        val url = URL(requestUrl.toString())
        val conn = url.openConnection() as HttpURLConnection

        conn.connectTimeout = mTimeoutMills

        if (isPost) {
            conn.requestMethod = POST
            conn.doOutput = true
            conn.doInput = true
            val os = conn.outputStream
            val out = PrintStream(os)
            out.print(paramsString)
            out.close()
        } else {
            conn.requestMethod = GET
        }

        try {
            return conn.responseCode
        } finally {
            conn.disconnect()
        }
    }

    fun disableSSLCertificateChecking(context: Context, conn: HttpsURLConnection) {
        // The verifier returns true only when the hostname equals VERIFY_HOSTNAME.
        conn.hostnameVerifier =
            HostnameVerifier { hostname, session -> hostname == VERIFY_HOSTNAME }

        var trustManagerFactory: TrustManagerFactory? = null
        try {
            // 証明書情報のInputStreamを取得
            val cert = context.resources.assets.open("cacert.crt").use {
                CertificateFactory.getInstance("X.509").generateCertificate(it)
            } as X509Certificate
            // ローカルにある証明書をKeyStoreに登録
            val localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty key store, so the single ca entry is the only
            // certificate it trusts.
            localKeyStore.load(null, null)
            localKeyStore.setCertificateEntry("ca", cert)
            // KeyStoreからTrustManagerを作成
            trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            trustManagerFactory!!.init(localKeyStore)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val host = conn.url.host
        // Only requests to VERIFY_HOSTNAME get the socket factory built from that trust store;
        // other hosts keep the connection's default factory.
        if (VERIFY_HOSTNAME == host) {
            // TrustManagerのリストを取得
            val trustManagerList = trustManagerFactory!!.trustManagers
            // 取得したTrustManagerを含むSocketFactoryを作成
            val socketFactory = RNSSLSocketFactory(null, trustManagerList)
            conn.sslSocketFactory = socketFactory
        }
    }

    /**
     * Builds key=value pairs joined by & in HashMap iteration order, with values URL-encoded as
     * UTF-8 and keys left as they are. Example: {a: "x y", b: "1"} gives a=x+y&b=1, or the reverse
     * order. For GET the pairs are appended straight onto orgUrl, so orgUrl must already include
     * the ?.
     */
    fun connect(orgUrl: String, params: HashMap<String, String>?, method: String): String {
        val isPost = POST == method
        val paramsString = StringBuffer()
        if (params != null) {
            for ((key, value) in params) {
                if (paramsString.length != 0) {
                    paramsString.append("&")
                }
                paramsString.append(key)
                paramsString.append("=")
                paramsString.append(URLEncoder.encode(value, "utf-8"))
            }
        }
        val requestUrl = StringBuffer(orgUrl)
        if (!isPost) {
            requestUrl.append(paramsString)
        }
        val url = URL(requestUrl.toString())
        val conn = url.openConnection() as HttpURLConnection
        conn.useCaches = mIsUseCache

        conn.connectTimeout = mTimeoutMills

        if (isPost) {
            conn.requestMethod = POST
            conn.doOutput = true
            val os = conn.outputStream
            val out = PrintStream(os)
            out.print(paramsString)
            out.close()
        } else {
            conn.requestMethod = GET
        }

        val input = conn.inputStream
        val reader = BufferedReader(InputStreamReader(input))
        val resp = StringBuffer()
        var line: String?
        try {
            // readLine strips line endings, so the returned string is all lines run together with
            // no separators.
            while ((reader.readLine().also { line = it }) != null) {
                resp.append(line)
            }
        } finally {
            reader.close()
            conn.disconnect()
        }

        return resp.toString()
    }

    @Throws(IOException::class)
    fun upload(
        urlString: String,
        uploadStream: BufferedInputStream, uploadName: String, filename: String, contentType: String, params: HashMap<String, String>?
    ): String {
        val url = URL(urlString)
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.doInput = true
        urlConnection.doOutput = true
        urlConnection.useCaches = mIsUseCache

        urlConnection.connectTimeout = mTimeoutMills

        urlConnection.requestMethod = POST
        // A random long after a fixed prefix makes it unlikely that the boundary appears inside
        // the uploaded bytes.
        val boundary = createBoundary()
        urlConnection.setRequestProperty(
            "Content-Type", "multipart/form-data; boundary="
                    + boundary
        )
        val outputStream = DataOutputStream(urlConnection.outputStream)

        // パラメータをつける
        if (params != null) {
            // Each parameter becomes its own part: a boundary line, a Content-Disposition header
            // naming the key, a blank line, the value, then CRLF. writeBytes writes only the low
            // byte of each char, so keys, values and filename are expected in ASCII.
            for ((key, value) in params) {
                outputStream.writeBytes("--$boundary\r\n")
                outputStream.writeBytes("Content-Disposition: form-data;")
                outputStream.writeBytes(" name=\"" + key + "\";" + "\r\n\r\n")
                outputStream.writeBytes(value)
                outputStream.writeBytes("\r\n")
            }
        }

        //ファイルをつける
        outputStream.writeBytes("--$boundary\r\n")
        outputStream.writeBytes("Content-Disposition: form-data;")
        outputStream.writeBytes(" name=\"" + uploadName + "\";")
        outputStream.writeBytes(" filename=\"" + filename + "\"\r\n")
        outputStream.writeBytes("Content-Type: $contentType\r\n\r\n")

        var buffer = ByteArray(1024)
        var read: Int
        // Copies in 1024-byte chunks until end of stream; a read of 0 also ends the copy.
        while ((uploadStream.read(buffer).also { read = it }) != -1 && read != 0) {
            outputStream.write(buffer, 0, read)
        }

        outputStream.writeBytes("\r\n")
        // The closing boundary with a trailing -- ends the multipart body; the stream is closed
        // before the response is read.
        outputStream.writeBytes("--$boundary--\r\n")
        outputStream.flush()
        outputStream.close()

        val input = urlConnection.inputStream
        val reader = BufferedReader(InputStreamReader(input))
        val resp = StringBuffer()
        var line: String?
        try {
            while ((reader.readLine().also { line = it }) != null) {
                resp.append(line)
            }
        } finally {
            reader.close()
            urlConnection.disconnect()
        }

        return resp.toString()
    }

    companion object {
        val POST = "POST"
        val GET = "GET"

        /**
         * Host checked by both the hostname verifier and the choice of socket factory.
         */
        private const val VERIFY_HOSTNAME = "192.168.0.1"

        val cloudCliendId: String
            get() = ""

        /**
         * Called once per upload, so each request gets a fresh boundary.
         */
        private fun createBoundary(): String {
            return "-----RNHttpConnection_boundary_" + Random().nextLong()
        }
    }
}
