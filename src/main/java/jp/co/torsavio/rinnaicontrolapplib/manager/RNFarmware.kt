/*
 * Talks HTTP to a device at the given host. It reads a version string from the Server header of
 * the root page and sends update parameters and file data to farm.html. Each posting method builds
 * a fresh RNHttpConnection, so the methods share no state. isConnectionException lets callers tell
 * connect failures and timeouts apart from other I/O errors.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import java.io.BufferedInputStream
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import jp.co.torsavio.rinnaicontrolapplib.common.RNHttpConnection

object RNFarmware {
    /**
     * Both values are in milliseconds: 10 s for connecting and parameter posts, 20 s for the file
     * upload.
     */
    private const val CONNECTION_TIMEOUT = 10 * 1000
    private const val UPLOAD_TIMEOUT = 20 * 1000

    /**
     * JvmOverloads gives Java callers a one-argument form that uses CONNECTION_TIMEOUT.
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun getFarmwareVersion(host: String, timeout: Int = CONNECTION_TIMEOUT): String {
        val url = String.format("http://%s/", host)

        val connection = URL(url).openConnection() as HttpURLConnection
        connection.useCaches = false
        connection.connectTimeout = timeout
        connection.connect()

        // Only the response header is read; the body is never consumed before disconnecting.
        val server = connection.getHeaderField("Server")
        connection.disconnect()

        // "Version 1.2.3" becomes "1.2.3"; replace removes every occurrence, not only a prefix. A
        // missing header becomes an IOException, so callers handle a single failure type.
        return server?.replace("Version ", "") ?: throw IOException("No Server header")
    }

    fun isConnectionException(e: Exception): Boolean {
        return e is ConnectException || e is SocketTimeoutException
    }

    @Throws(IOException::class)
    fun farmwareUpdateRequest(host: String, farmname: String, version: String, size: Int, crc: String) {
        val httpConnection = RNHttpConnection()
        val url = String.format("http://%s/farm.html", host)

        httpConnection.setTimeout(CONNECTION_TIMEOUT)

        val params = HashMap<String, String>()
        params["farm-name"] = farmname
        params["farm-ver"] = version
        params["farm-size"] = size.toString()
        params["crc"] = crc

        httpConnection.connect(url, params, RNHttpConnection.POST)
    }

    @Throws(IOException::class)
    fun farmwareUpdateEndRequest(host: String, version: String) {
        val httpConnection = RNHttpConnection()
        val url = String.format("http://%s/farm.html", host)

        httpConnection.setTimeout(CONNECTION_TIMEOUT)

        val params = HashMap<String, String>()
        // The literal "end" as the name with size "0" sets this closing request apart from
        // farmwareUpdateRequest.
        params["farm-name"] = "end"
        params["farm-ver"] = version
        params["farm-size"] = "0"

        httpConnection.connect(url, params, RNHttpConnection.POST)
    }

    @Throws(IOException::class)
    fun farmwareUpdate(host: String, bis: BufferedInputStream, filename: String, paramName: String, crc: String) {
        val httpConnection = RNHttpConnection()
        val url = String.format("http://%s/farm.html", host)

        httpConnection.setTimeout(UPLOAD_TIMEOUT)

        val postData = HashMap<String, String>()
        postData["crc"] = crc

        // The stream is sent as application/octet-stream under paramName, with crc as an extra
        // form field.
        httpConnection.upload(url, bis, paramName, filename, "application/octet-stream", postData)
    }
}
