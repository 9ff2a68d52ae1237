/*
 * Passes message and payload string pairs inside the app process through LocalBroadcastManager.
 * The companion's sendBroadcast packs both strings into an intent with the MQTT_RECEIVER action,
 * and a registered instance unpacks them in onReceive and hands them to its listener. Set the
 * listener and register before broadcasts are sent, because an instance without a listener
 * silently drops what it receives.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.EventListener

import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

class MQTTMessageReceiver : BroadcastReceiver() {
    interface MQTTMessageListener : EventListener {
        fun onMessageReceived(message: String, payload: String)
    }

    /**
     * Internal rather than private, so other code in the module can read or replace it; while it
     * is null, onReceive ignores every broadcast.
     */
    internal var mMQTTMessageListener: MQTTMessageListener? = null

    fun setMQTTListener(listener: MQTTMessageListener) {
        mMQTTMessageListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (mMQTTMessageListener != null) {
            val message = intent?.getStringExtra(SEND_MESSAGE)
            val payload = intent?.getStringExtra(MESSAGE_PAYLOAD)

            // Missing extras become empty strings, so the listener never sees null; an intent
            // carrying only a message arrives with payload "".
            mMQTTMessageListener!!.onMessageReceived(message ?: "", payload ?: "")
        }
    }

    fun registerReceiver(context: Context) {
        RNLog.d(TAG, "MQTT Register Receive")
        LocalBroadcastManager.getInstance(context).registerReceiver(this, IntentFilter(
            MQTT_RECEIVER
        ))
    }

    fun unregisterReceiver(context: Context) {
        RNLog.d(TAG, "MQTT Unregister Receive")
        try {
            // Exceptions are printed and swallowed, so unregistering twice, or before registering,
            // does not reach the caller.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "MQTTMessageReceiver"

        private const val MQTT_RECEIVER = "MQTT_RECEIVER"

        private const val SEND_MESSAGE = "SEND_MESSAGE"
        private const val MESSAGE_PAYLOAD = "MESSAGE_PAYLOAD"

        /**
         * Public keys for callers to pass as the message argument; onReceive forwards any string
         * without checking it against these.
         */
        val MESSAGE_INF = "MESSAGE_INF"
        val MESSAGE_AUTO_INF = "MESSAGE_AUTO_INF"
        val MESSAGE_RES = "MESSAGE_RES"
        val MESSAGE_ALL_GET = "MESSAGE_ALL_GET"
        val MESSAGE_FAIL = "MESSAGE_FAIL"
        val MESSAGE_ENABLED = "MESSAGE_ENABLED"
        val MESSAGE_DISABLED = "MESSAGE_DISABLED"
        val MESSAGE_TIMEOUT = "MESSAGE_TIMEOUT"

        fun sendBroadcast(context: Context, message: String, payload: String) {
            val intent = Intent(MQTT_RECEIVER)
            intent.putExtra(SEND_MESSAGE, message)
            intent.putExtra(MESSAGE_PAYLOAD, payload)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
