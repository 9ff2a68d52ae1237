/*
 * Shows the app's alert dialogs through StandardDialogFragment and refuses a new one while the
 * last dialog it showed is still on screen. Each public show method reads its title, message and
 * button labels from the activity's string resources and picks a tag. It then calls one of two
 * paths: showStandardAlert/showStandardDialog, which always uses an OK button and no negative
 * button, or showCustomDialog, where the caller chooses the buttons and may leave the message or
 * negative label null. Both paths first ask canShowDialog, which inspects the one stored fragment.
 * If that fragment's dialog is showing, the request is logged and dropped. Otherwise a fresh
 * fragment replaces the stored one, is shown, and pending fragment transactions are run at once.
 * Because the state lives in a Kotlin object, the same check applies to every activity that calls
 * in.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import android.app.Activity
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.StandardDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

/**
 * ダイアログ表示関連の機能を提供します。
 */
object RNAlertDialog {
    /**
     * 標準ダイアログ
     */
    val TAG_STANDARD_ALERT = "TAG_STANDARD_ALERT"
    /**
     * Each of these tags is passed along with its dialog to StandardDialogFragment.show. Several
     * show methods can share one tag: showPowerComAlert uses TAG_SELECT_PLAN_ALERT, and all
     * dialogs sent through showStandardAlert carry TAG_STANDARD_ALERT.
     */
    val TAG_WEBVIEW_SSL_ERROR_ALERT = "TAG_WEBVIEW_SSL_ERROR_ALERT"
    val TAG_INF_CHECK_ERROR_ALERT = "TAG_INF_CHECK_ERROR_ALERT"
    val TAG_WLAN_ERROR_ALERT = "TAG_WLAN_ERROR_ALERT"
    val TAG_NETWORK_ERROR_ALERT = "TAG_NETWORK_ERROR_ALERT"
    val TAG_WLAN_SETTING_ALERT = "TAG_WLAN_SETTING_ALERT"
    val TAG_CAMPAIGN_ALERT = "TAG_CAMPAIGN_ALERT"
    val TAG_SELECT_PLAN_ALERT = "TAG_SELECT_PLAN_ALERT"
    val TAG_SELECT_PLAN_ERROR_ALERT = "TAG_SELECT_PLAN_ERROR_ALERT"
    /**
     * This and the next four tags are private, so they can only be named inside this object. Here
     * they serve the Wi-Fi setup confirmation and the firmware-update confirm, not-found, complete
     * and failed dialogs.
     */
    private val TAG_CONFIRM_WIFI_SETUP = "TAG_CONFIRM_WIFI_SETUP"
    private val TAG_CONFIRM_UPDATE = "TAG_CONFIRM_UPDATE"
    private val TAG_NODE_NOT_FOUND = "TAG_NODE_NOT_FOUND"
    private val TAG_UPDDATE_COMPLETE = "TAG_UPDDATE_COMPLETE"
    private val TAG_UPDDATE_FAILED = "TAG_UPDDATE_FAILED"
    val TAG_TIMESAME_ERROR = "TAG_TIMESAME_ERROR"
    val TAG_WLAN_SETTING_CONNECT_ERROR = "TAG_WLAN_SETTING_CONNECT_ERROR"
    val TAG_FORMAT_CONFIRM = "TAG_FORMAT_CONFIRM"
    val TAG_TEL_CONFIRM = "TAG_TEL_CONFIRM"
    val TAG_TEL_CONFIRM_CONTACT = "TAG_TEL_CONFIRM_CONTACT"
    val TAG_OWNER_REGISTER = "TAG_OWNER_REGISTER"
    val TAG_APP_RESET = "TAG_APP_RESET"
    val TAG_BATH_NOTIFICATION = "TAG_BATH_NOTIFICATION"
    val TAG_ERROR_NOTIFICATION = "TAG_ERROR_NOTIFICATION"
    val TAG_UPDATE_TERMS = "TAG_UPDATE_TERMS"
    val TAG_CALL_PHONE = "TAG_CALL_PHONE"

    /**
     * ダイアログフラグメント
     *
     * 状態チェックをして表示を制御する
     */
    private var mDialogFragment: StandardDialogFragment? = null

    /**
     * Webビュー証明書エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showWebViewSSLError(activity: Activity) {
        // Yes is the positive button and No the negative one, so the dialog gets two buttons.
        showCustomDialog(
            activity, TAG_WEBVIEW_SSL_ERROR_ALERT,
            activity.getString(R.string.alert_webview_ssl_error_title),
            activity.getString(R.string.alert_webview_ssl_error_message),
            activity.getString(R.string.yes_kana),
            activity.getString(R.string.no_kana)
        )
    }

    fun showInfCheckError(activity: Activity) {
        // The negative label is null, so only an OK label is passed on.
        showCustomDialog(
            activity, TAG_INF_CHECK_ERROR_ALERT,
            activity.getString(R.string.alert_inf_check_error_title),
            activity.getString(R.string.alert_inf_check_error_message),
            activity.getString(R.string.ok),
            null
        )
    }

    fun showWLANErrorAlert(activity: Activity) {
        showCustomDialog(
            activity, TAG_WLAN_ERROR_ALERT,
            activity.getString(R.string.alert_wlan_error_title),
            activity.getString(R.string.alert_wlan_error_message),
            activity.getString(R.string.ok),
            null
        )
    }

    fun showNetworkErrorAlert(activity: Activity) {
        // This uses the same OK-only custom path as the other error alerts above, but with its own
        // tag, which keeps it apart from TAG_STANDARD_ALERT dialogs.
        showCustomDialog(
            activity, TAG_NETWORK_ERROR_ALERT,
            activity.getString(R.string.alert_network_error_title),
            activity.getString(R.string.alert_network_error_message),
            activity.getString(R.string.ok),
            null
        )
    }

    fun showWLANSettingAlert(activity: Activity) {
        // The settings label goes in the negative slot, with OK as the positive one.
        showCustomDialog(
            activity, TAG_WLAN_SETTING_ALERT,
            activity.getString(R.string.alert_wlan_setting_title),
            activity.getString(R.string.alert_wlan_setting_message),
            activity.getString(R.string.ok),
            activity.getString(R.string.setting)
        )
    }

    /**
     * データ設定エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showDataSetErrorAlert(activity: Activity) {
        // This goes through showStandardAlert, so the dialog is tagged TAG_STANDARD_ALERT and gets
        // a fixed OK button with no negative button.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_data_set_error_title),
            activity.getString(R.string.alert_data_set_error_message)
        )
    }

    /**
     * データ取得エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showDataGetErrorAlert(activity: Activity) {
        // Like the data-set alert, this shares TAG_STANDARD_ALERT, so its tag alone cannot tell it
        // apart from any other standard alert.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_data_get_error_title),
            activity.getString(R.string.alert_data_get_error_message)
        )
    }

    /**
     * 給湯・風呂栓数エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showBathQuantityError(activity: Activity) {
        // This uses the standard path, so OK is the only button and the tag is TAG_STANDARD_ALERT.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_power_switch_error_message),
            activity.getString(R.string.alert_bath_quantity_error_message)
        )
    }

    /**
     * クラウド無効ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showCloudDisableAlert(activity: Activity) {
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_cloud_disable_title),
            activity.getString(R.string.alert_cloud_disable_message)
        )
    }

    /**
     * クラウドタイムアウトダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showCloudTimeoutAlert(activity: Activity) {
        // If another dialog from this object is still showing, this timeout alert is dropped by
        // canShowDialog rather than queued.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_cloud_timeout_title),
            activity.getString(R.string.alert_cloud_timeout_message)
        )
    }

    /**
     * パワコムアラームダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showPowerComAlert(activity: Activity) {
        // The tag is TAG_SELECT_PLAN_ALERT rather than a tag of its own, and the buttons are Yes
        // and No.
        showCustomDialog(
            activity, TAG_SELECT_PLAN_ALERT,
            activity.getString(R.string.alert_powercom_title),
            activity.getString(R.string.alert_powercom_msg),
            activity.getString(R.string.yes_kana),
            activity.getString(R.string.no_kana)
        )
    }

    /**
     * パワコム設定エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showPlanSetErrorAlert(activity: Activity) {
        // The tag is TAG_SELECT_PLAN_ERROR_ALERT, and only an OK label is given.
        showCustomDialog(
            activity, TAG_SELECT_PLAN_ERROR_ALERT,
            activity.getString(R.string.alert_powercom_set_error_title),
            activity.getString(R.string.alert_powercom_set_error_msg),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * 接続検索中に接続失敗時ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showConnectFailedAlert(activity: Activity) {
        // This uses the standard path with a fixed OK button and TAG_STANDARD_ALERT.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_search_device_failed_cloud_title),
            activity.getString(R.string.alert_search_device_failed_cloud_message)
        )
    }

    /**
     * サーバ接続エラーダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showServerConnectFailedAlert(activity: Activity) {
        showStandardAlert(
            activity,
            activity.getString(R.string.init_app_auth_code_server_connect_failed_title),
            activity.getString(R.string.init_app_auth_code_server_connect_failed_message)
        )
    }

    /**
     * 風呂電源OFFダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showPowerOffAlert(activity: Activity) {
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_power_switch_off_title),
            activity.getString(R.string.alert_power_switch_off_message)
        )
    }

    /**
     * 二重起動ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showDuplicationAlert(activity: Activity) {
        // This is also a standard alert. A duplicate request made while another dialog from this
        // object is on screen is simply dropped.
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_duplication_title),
            activity.getString(R.string.alert_duplication_message)
        )
    }

    /**
     * データフォーマット失敗ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showDataFormatFailedAlert(activity: Activity) {
        showStandardAlert(
            activity,
            activity.getString(R.string.alert_format_failed_title),
            activity.getString(R.string.alert_format_failed_message)
        )
    }

    /**
     * キャンペーン情報があるときのダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showCampaignAlert(activity: Activity) {
        // TAG_CAMPAIGN_ALERT is used only by this method in this object.
        showCustomDialog(
            activity, TAG_CAMPAIGN_ALERT,
            activity.getString(R.string.alart_title_campaign_info),
            activity.getString(R.string.campaign_alart_message_info),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * ログインユーザがオーナーユーザ以外の場合、ダイアログ表示する
     * @param activity アクティビティ
     */
    fun showCampaignUserAlert(activity: Activity) {
        // The literal tag "TAG_DISAGREE" is also used by the next two campaign methods, so these
        // three dialogs share one tag and differ only in their message text.
        showCustomDialog(
            activity, "TAG_DISAGREE",
            activity.getString(R.string.campaign_alart_title),
            activity.getString(R.string.campaign_alart_message_user),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * ログインユーザがオーナーユーザだったが、キャンペーン適用外の場合、ダイアログ表示する
     * @param activity アクティビティ
     */
    fun showCampaignUserErrorAlert(activity: Activity) {
        showCustomDialog(
            activity, "TAG_DISAGREE",
            activity.getString(R.string.campaign_alart_title),
            activity.getString(R.string.campaign_alart_message_owner),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * 登録動作が個人の場合、ダイアログ表示する
     * @param activity アクティビティ
     */
    fun showCampaignPersonErrorAlert(activity: Activity) {
        showCustomDialog(
            activity, "TAG_DISAGREE",
            activity.getString(R.string.campaign_alart_title),
            activity.getString(R.string.campaign_alart_message_personal),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * WiFi設定画面に遷移前に確認ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showConfirmWiFiSetupAlert(activity: Activity) {
        // OK and Cancel are both passed, so this confirmation has a positive and a negative label.
        showCustomDialog(
            activity, TAG_CONFIRM_WIFI_SETUP,
            activity.getString(R.string.alert_farmware_update_confirm_wifisetup_title),
            activity.getString(R.string.alert_farmware_update_confirm_wifisetup_message),
            activity.getString(R.string.ok),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * ファームウェア更新の確認ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showRequestUpdateAlert(activity: Activity) {
        // A confirmation with only an OK label: the negative label is null.
        showCustomDialog(
            activity, TAG_CONFIRM_UPDATE,
            activity.getString(R.string.alert_farmware_update_confirm_title),
            activity.getString(R.string.alert_farmware_update_confirm_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * ノードが見つからない場合に表示します。
     * @param activity アクティビティ
     */
    fun showFarmwareUpdateNotFoundAlert(activity: Activity) {
        showCustomDialog(
            activity, TAG_NODE_NOT_FOUND,
            activity.getString(R.string.alert_farmware_update_not_found_title),
            activity.getString(R.string.alert_farmware_update_not_found_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * ファームウェア更新が正常に終了したときに表示します。
     * @param activity アクティビティ
     */
    fun showFarmwareUpdateSuccessAlert(activity: Activity) {
        showCustomDialog(
            activity, TAG_UPDDATE_COMPLETE,
            activity.getString(R.string.alert_farmware_update_complete_title),
            activity.getString(R.string.alert_farmware_update_complete_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * ファームウェア更新が失敗したときに表示します。
     * @param activity アクティビティ
     */
    fun showFarmwareUpdateFailedAlert(activity: Activity) {
        // The positive button uses a label string specific to the failure dialog instead of the
        // shared OK string.
        showCustomDialog(
            activity, TAG_UPDDATE_FAILED,
            activity.getString(R.string.alert_farmware_update_failed_title),
            activity.getString(R.string.alert_farmware_update_failed_message),
            activity.getString(R.string.alert_farmware_update_failed_button),
            null
        )
    }

    /**
     * リモコンの時刻とアプリの時刻が同じで時刻合わせが不要の場合に表示します。
     * @param activity アクティビティ
     */
    fun showTimeSameErrorAlert(activity: Activity) {
        // The generic error string is the title, and the message explains that the times already
        // match.
        showCustomDialog(
            activity, TAG_TIMESAME_ERROR,
            activity.getString(R.string.error),
            activity.getString(R.string.alert_time_same_error_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * WLAN接続エラー時ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showWLANSettingConnectErrorAlert(activity: Activity) {
        showCustomDialog(
            activity, TAG_WLAN_SETTING_CONNECT_ERROR,
            activity.getString(R.string.alert_device_connect_error_title),
            activity.getString(R.string.alert_device_connect_error_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * データフォーマットを行う確認のダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showConfirmDataFormatAlert(activity: Activity) {
        // OK and Cancel are both passed, so the format can be confirmed or declined.
        showCustomDialog(
            activity, TAG_FORMAT_CONFIRM,
            activity.getString(R.string.alert_format_confirm_title),
            activity.getString(R.string.alert_format_confirm_message),
            activity.getString(R.string.ok),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * 電話をかける確認を行う確認のダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showConfirmTelephoneAlert(activity: Activity) {
        // The message is null. showCustomDialog turns it into an empty string before passing it to
        // the fragment, so only the title carries text.
        showCustomDialog(
            activity, TAG_TEL_CONFIRM,
            activity.getString(R.string.alert_tel_confirm_title),
            null,
            activity.getString(R.string.ok),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * 誰に電話をかけるかの確認を行う確認のダイアログを表示します。
     * @param activity アクティビティ
     * @param name 名前
     */
    fun showConfirmContactTelephoneAlert(activity: Activity, name: String) {
        // name is filled into the alert_tel_confirm_text format as its argument, and the result is
        // used as the title. There is no message.
        showCustomDialog(
            activity, TAG_TEL_CONFIRM_CONTACT,
            activity.getString(R.string.alert_tel_confirm_text, name),
            null,
            activity.getString(R.string.ok),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * アプリデータアップデートの確認ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showAppDataUpdateAlert(activity: Activity) {
        // This uses TAG_APP_RESET, and only an OK label is given.
        showCustomDialog(
            activity, TAG_APP_RESET,
            activity.getString(R.string.alert_app_data_update_title),
            activity.getString(R.string.alert_app_data_update_message),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * オーナー登録の確認ダイアログを表示します。
     * @param activity アクティビティ
     */
    fun showConfirmOwnerRegisterAlert(activity: Activity) {
        // The buttons are Yes and No, under TAG_OWNER_REGISTER.
        showCustomDialog(
            activity, TAG_OWNER_REGISTER,
            activity.getString(R.string.alert_owner_register_title),
            activity.getString(R.string.alert_owner_register_message),
            activity.getString(R.string.yes_kana),
            activity.getString(R.string.no_kana)
        )
    }

    /**
     * プッシュ通知からのエラーコード処理
     *
     * @param activity アクティビティ
     * @param errorCode エラーコード
     */
    fun showErrorCodeAlert(activity: Activity, errorCode: String) {
        // The title is the error string followed directly by errorCode, with no separator added
        // here. For example, errorCode "E01" becomes the error text immediately followed by E01.
        showCustomDialog(
            activity, TAG_ERROR_NOTIFICATION,
            activity.getString(R.string.error) + errorCode,
            activity.getString(R.string.notification_error),
            activity.getString(R.string.confirm),
            activity.getString(R.string.cancel)
        )
    }

    /**
     * プッシュ通知（風呂通知）ログインポップアップの表示
     *
     * @param activity アクティビティ
     * @param msg テキスト
     */
    fun showBathNotificationAlert(activity: Activity, msg: String) {
        // msg is used as the title exactly as given. With no message and no negative label, the
        // dialog carries the text and an OK label only.
        showCustomDialog(
            activity, TAG_BATH_NOTIFICATION,
            msg,
            null,
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * 利用規約アップデートの確認ポップアップの表示
     *
     * @param activity アクティビティ
     */
    fun showUpdateTermsAlert(activity: Activity) {
        // This is an OK-only confirmation under TAG_UPDATE_TERMS.
        showCustomDialog(
            activity, TAG_UPDATE_TERMS,
            activity.getString(R.string.alart_title_update_terms),
            activity.getString(R.string.alart_message_update_terms),
            activity.getString(R.string.ok),
            null
        )
    }

    /**
     * 標準ダイアログを表示します。
     * @param activity アクティビティ
     * @param title タイトル
     * @param message メッセージ
     */
    fun showStandardAlert(
        activity: Activity,
        title: String,
        message: String
    ) {
        // Every call through this wrapper uses the same TAG_STANDARD_ALERT tag, whatever the title
        // and message are.
        showStandardDialog(
            activity,
            TAG_STANDARD_ALERT,
            title,
            message
        )
    }

    /**
     * 標準ダイアログを表示します。
     * @param activity アクティビティ
     * @param tag タグ
     * @param title タイトル
     * @param message メッセージ
     */
    fun showStandardDialog(
        activity: Activity,
        tag: String,
        title: String,
        message: String
    ) {
        // When a dialog from this object is still on screen, the request ends here silently, and
        // nothing is stored or retried.
        if (!canShowDialog()) {
            return
        }
        // The new fragment replaces the stored one, so canShowDialog only ever looks at the most
        // recently shown dialog.
        mDialogFragment = StandardDialogFragment()
        // The positive label is always the OK string and the negative label is null. The tag goes
        // to the fragment along with the texts.
        mDialogFragment!!.show(
            activity.fragmentManager,
            tag,
            title, message,
            activity.getString(R.string.ok),
            null
        )
        // Runs pending fragment transactions now, so the dialog queued by show is attached before
        // this returns. The showing check in canShowDialog only sees a dialog that exists,
        // so a second request in the same pass would otherwise find dialog == null and show
        // another one on top.
        activity.fragmentManager.executePendingTransactions()
    }

    /**
     * 任意ダイアログを表示します。
     * @param activity アクティビティ
     * @param tag タグ
     * @param title タイトル
     * @param message メッセージ
     * @param positive 肯定ボタンの表示
     * @param negative 否定ボタンの表示
     */
    fun showCustomDialog(
        activity: Activity,
        tag: String,
        title: String,
        message: String?,
        positive: String,
        negative: String?
    ) {
        // This is the same gate as in showStandardDialog, so standard and custom dialogs block
        // each other.
        if (!canShowDialog()) {
            return
        }
        // Overwriting the stored fragment here is what the next canShowDialog call will inspect.
        mDialogFragment = StandardDialogFragment()
        // A null message becomes an empty string, while a null negative label is passed through
        // unchanged.
        mDialogFragment!!.show(
            activity.fragmentManager,
            tag,
            title, message ?: "",
            positive,
            negative
        )
        // Flushing pending transactions immediately after show lets the stored fragment's dialog
        // exist before this method returns, which is the same ordering showStandardDialog depends
        // on.
        activity.fragmentManager.executePendingTransactions()
    }

    /**
     * 新しいダイアログを表示できるかを確認します。
     * @return 表示中のダイアログがなければtrue、既にダイアログが表示されている場合falseを返す
     */
    private fun canShowDialog(): Boolean {
        // ダイアログが未表示の場合
        if (mDialogFragment == null || mDialogFragment!!.dialog == null) {
            // No fragment yet, or its dialog object is not there, counts as nothing on screen.
            return true
        } else {
            // This branch is only reached after dialog has been seen as non-null in the condition
            // above, so it is read again here for the isShowing check.
            val alertDialog = mDialogFragment!!.dialog

            // ダイアログを表示中の場合
            if (alertDialog!!.isShowing) {
                // A second request made while the first dialog is visible, such as two error
                // alerts in a row, stops here and the caller is not told.
                RNLog.d(RNAlertDialog::class.java.simpleName, "Already showing dialog.")
                return false
            }
        }
        // This is reached when a fragment exists and still has a dialog, but that dialog is not
        // showing, for example after the user closed it. A new dialog may then take its place.
        RNLog.d(RNAlertDialog::class.java.simpleName, "Dialog is not display.")
        return true
    }
}
