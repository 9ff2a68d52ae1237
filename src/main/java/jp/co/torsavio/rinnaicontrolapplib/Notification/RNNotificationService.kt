/*
 * Declares only a private log tag constant and no functions.
 */
package jp.co.torsavio.rinnaicontrolapplib.Notification

object RNNotificationService {
    private val TAG = "RNNotificationService"
}
