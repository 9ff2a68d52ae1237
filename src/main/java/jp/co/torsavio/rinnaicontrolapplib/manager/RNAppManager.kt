package jp.co.torsavio.rinnaicontrolapplib.manager

import android.content.Context
import android.net.ConnectivityManager

object RNAppManager {
    /**
     * 利用規約（HTML）
     */
    private const val TERMS_HTML =
        "<h3>利用規約</h3>" +
        "<p>この規約は、本アプリの利用についての条件を定めるものです。本アプリをお使いになる前にお読みください。</p>" +
        "<p><b>第1条（適用）</b><br>本規約は、本アプリを利用するすべての方に適用されます。</p>" +
        "<p><b>第2条（利用）</b><br>利用者は、ご自身の責任において本アプリを利用するものとします。</p>" +
        "<p><b>第3条（禁止事項）</b><br>本アプリの改変、解析、その他法令に反する行為を禁止します。</p>" +
        "<p><b>第4条（免責）</b><br>本アプリの利用により生じた損害について、提供者は故意または重大な過失がある場合を除き責任を負いません。</p>" +
        "<p><b>第5条（規約の変更）</b><br>提供者は、必要に応じて本規約を変更することがあります。変更後の規約は、本アプリに表示した時から効力を生じます。</p>"

    /**
     * ネットワークに接続しているか
     */
    fun isNetworkConnect(cm: ConnectivityManager): Boolean {
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Wi-Fiで接続しているか
     */
    fun isWiFiConnect(cm: ConnectivityManager): Boolean {
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun getTermsHtml(context: Context): String {
        return TERMS_HTML
    }
}
