/*
 * Returns the SSID of the current Wi-Fi network with its quotes removed, or an empty string when
 * Wi-Fi is off or not connected.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

object RNWifiManagerUtils {
    fun getSSID(context: Context): String {
        var ssid = ""

        val wifiManager: WifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if(!wifiManager.isWifiEnabled){
            return ssid
        }

        val wifiInfo: WifiInfo? = wifiManager.getConnectionInfo()
        val detailedState = WifiInfo.getDetailedStateOf(wifiInfo?.getSupplicantState())
        // Only CONNECTED and OBTAINING_IPADDR yield a name; a null or any other state, such as
        // AUTHENTICATING, leaves the empty string.
        when (detailedState) {
            null -> {}
            NetworkInfo.DetailedState.CONNECTED,
            NetworkInfo.DetailedState.OBTAINING_IPADDR-> {
                ssid = wifiManager.getConnectionInfo().ssid
                // Android reports a UTF-8 SSID wrapped in double quotes, so "\"Home\"" becomes
                // Home.
                ssid = ssid.replace("\"", "")
            }
            else -> {}
        }

        return ssid
    }
}
