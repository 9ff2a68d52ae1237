/*
 * Turns system connectivity-change broadcasts into a yes/no callback. registerReceiver subscribes
 * to CONNECTIVITY_ACTION. Each delivery asks RNAppManager.isWiFiConnect about the current
 * ConnectivityManager state and passes the result to the listener. Set the listener before
 * registering, or deliveries are ignored.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import java.util.EventListener

class WiFiStateReceiver : BroadcastReceiver() {
    interface WiFiStateListener : EventListener {
        fun onConnectionChanged(sender: WiFiStateReceiver, connection: Boolean)
    }

    private var mWiFiStateListener: WiFiStateListener? = null

    fun registerReceiver(context: Context) {
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregisterReceiver(context: Context) {
        // Unregistering a receiver that is not registered throws, and swallowing that lets callers
        // invoke this repeatedly.
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {
        }
    }

    fun setWiFiStateListener(listener: WiFiStateListener) {
        mWiFiStateListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The intent's extras are never read; state is queried anew on each delivery.
        if (mWiFiStateListener != null && context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            mWiFiStateListener!!.onConnectionChanged(this, RNAppManager.isWiFiConnect(cm))
        }
    }
}
