/*
 * Listens for one UDP multicast datagram on a fixed group and port. It saves the sender's IP
 * address through RNSharedPreference and tells the callback whether a packet arrived and whether
 * its second byte marks cloud authentication. onPreExecute runs first: it takes a Wi-Fi multicast
 * lock and opens the socket. doInBackground then joins the group and blocks on receive until a
 * packet is classified or the resource-configured timeout throws. onPostExecute closes the socket,
 * releases the lock and passes both flags to the callback, while onCancelled only releases the
 * lock.
 */
package jp.co.torsavio.rinnaicontrolapplib.task

import android.content.Context
import android.net.wifi.WifiManager
import android.os.AsyncTask
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

/**
 * UDPマルチキャストの受信を行うクラス
 */
class RNUDPReceiveTask(context: Context, private val mAsyncCallback: UDPReceiveCallback?) : AsyncTask<String, Void, String>() {

    private var mContext: Context? = null
    private var mMultiCastSocket: MulticastSocket? = null
    private var mMulticastLock: WifiManager.MulticastLock? = null

    private var mIsSuccess : Boolean?  = false // 受け取りに成功したかどうかを保持
    private var mIsUpdateCloud : Boolean? = false // クラウド接続認証済みかどうかを保持

    companion object {
        private const val PORT_NUMBER = 13333
        private const val IP_ADDRESS = "224.0.200.1"
    }

    init {
        mContext = context
    }

    override fun onPreExecute() {
        try {
            RNLog.d("onPre", "onPre")
            val wifiManager = mContext!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiLock = wifiManager.createMulticastLock("test")
            wifiLock.acquire()
            mMulticastLock = wifiLock
            mMultiCastSocket = MulticastSocket(PORT_NUMBER)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun doInBackground(vararg params: String): String? {
        val buf = ByteArray(2048)
        try {
            val group = InetAddress.getByName(IP_ADDRESS)
            mMultiCastSocket!!.joinGroup(group)
            val dgramPacket = DatagramPacket(buf, buf.size, group, PORT_NUMBER)
            // When the timeout expires, receive throws SocketTimeoutException, which ends the loop
            // with mIsSuccess still false.
            mMultiCastSocket!!.soTimeout = mContext?.resources!!.getInteger(R.integer.udp_timeout_millisecond)
            try {
                // 受け取り開始
                while (true) {
                    // The same packet and 2048-byte buffer are reused, so data below is the whole
                    // buffer rather than just the received length.
                    mMultiCastSocket!!.receive(dgramPacket)
                    RNLog.d("receive IP", "IP:" + dgramPacket.address)
                    val moduleIpAddress = dgramPacket.address.hostAddress
                    RNSharedPreference.setModuleIpAddress(mContext!!, moduleIpAddress)
                    val data = dgramPacket.data
                    var count = 0
                    // Only index 1 is ever judged: index 0 just advances count, and at index 1 one
                    // of the two branches below always returns. So the first packet received ends
                    // the task, e.g. bytes [x, 65, …] give cloud auth and [x, 0, …] give not auth.
                    for (b in data) {
                        RNLog.d("Data", "data:" + b)
                        if (count == 1 && b.toInt() == 65) {
                            RNLog.d("RNUDPReceiveTask", "Cloud Connection Auth !!")
                            mIsUpdateCloud = true
                            mIsSuccess = true
                            // The return value is unused by onPostExecute; the outcome travels in
                            // the two flag fields.
                            return null
                        }
                        if (count >= 1) {
                            RNLog.d("RNUDPReceiveTask", "Cloud Connection Not Auth !!")
                            mIsUpdateCloud = false
                            mIsSuccess = true
                            return null
                        }
                        count++
                    }
                }
            } catch (e: SocketTimeoutException) {
                // タイムアウト
                e.printStackTrace()
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached after a timeout or an I/O failure, leaving both flags at false.
        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // 受け取り完了時にソケットを閉じる
        mMultiCastSocket!!.close()
        mMulticastLock?.release()
        // On timeout both values are false; updateCloud only carries meaning when success is true.
        mAsyncCallback?.onPostExecute(mIsSuccess,mIsUpdateCloud)
    }

    override fun onCancelled(result: String?) {
        mMulticastLock?.release()
    }

    /**
     * 処理完了を通知するためのインターフェース。
     */
    interface UDPReceiveCallback {
        fun onPostExecute(success: Boolean?,updateCloud: Boolean?)
    }
}
