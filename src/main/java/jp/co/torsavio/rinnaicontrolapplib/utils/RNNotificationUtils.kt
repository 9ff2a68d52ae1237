/*
 * Tells whether the user allows this app's notifications, through NotificationManagerCompat.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object RNNotificationUtils {
    /**
     * アプリの通知が許可されているか
     */
    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
