/*
 * Small app-wide helpers: they check connectivity through a ConnectivityManager and load the
 * terms-of-use HTML from string resources.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import android.content.Context
import android.net.ConnectivityManager
import jp.co.torsavio.rinnaicontrolapplib.R

object RNAppManager {
    /**
     * ネットワークに接続しているか
     */
    fun isNetworkConnect(cm: ConnectivityManager): Boolean {
        // This is null when there is no active network, so the method returns false.
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Wi-Fiで接続しているか
     */
    fun isWiFiConnect(cm: ConnectivityManager): Boolean {
        val info = cm.activeNetworkInfo
        // A connected network that is not Wi-Fi, such as mobile data, returns false.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * 利用規約（HTML）
     */
    fun getTermsHtml(context: Context): String {
        return context.getString(R.string.terms_html)
    }
}
