/*
 * Declares only two private string constants, a log tag and a topic name.
 */
package jp.co.torsavio.rinnaicontrolapplib.Notification

object RNInstanceIdService{
    private val TAG = "RNInstanceIdService"
    private val FRIENDLY_ENGAGE_TOPIC = "friendly_engage"
}
