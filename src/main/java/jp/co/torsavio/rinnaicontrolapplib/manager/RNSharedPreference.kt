/*
 * Keeps app settings, user details and cloud connection data in the Context's default
 * SharedPreferences, through a singleton of paired getters and setters keyed by private string
 * constants. Every write ends with commit(), so the value is stored synchronously before the
 * setter returns. A missing key reads back as the default passed in each call: mostly an empty
 * string, otherwise false, 0, a resource integer or ",". The "deviceInfo" entry holds a JSON array
 * of module records, and the module methods read and rewrite that array as a whole. setModuleInfo
 * copies the stored Firebase token into each record it writes, and reset and partsOfReset clear
 * the whole store but write chosen values back afterwards.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.db.model.RNMQTTConnectionObject
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.utils.RNNotificationUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own beyond the key constants. Each call fetches the default
 * SharedPreferences for the given Context, so any Context of the same app reads and writes the
 * same entries.
 */
object RNSharedPreference {
    // Property
    private val KEY_APP_VERSION = "KEY_APP_FVERSION"
    private val KEY_IS_INITIALIZE = "KEY_IS_INITIALIZE"
    private val KEY_FIRST_SIGHT = "KEY_FIRST_SIGHT"
    private val KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE"
    private val KEY_IS_SEARCH_DEVICE_EXECUTED = "KEY_IS_SEARCH_DEVICE_EXECUTED"
    private val KEY_IS_FLOOR_HEATER_EXISTS = "KEY_IS_FLOOR_HEATER_EXISTS"
    private val KEY_IS_BATH_DRYER_EXISTS = "KEY_IS_BATH_DRYER_EXISTS"
    private val KEY_ECOINFO_FAMILY_STRUCTURE_INDEX = "KEY_ECOINFO_FAMILY_STRUCTURE_INDEX"
    /**
     * As with KEY_APP_VERSION, the stored key is this exact string, so it must stay as written to
     * keep existing user names readable.
     */
    private val KEY_USER_NAME = "KYE_USER_NAME"
    private val KEY_USER_ADDRESS = "KEY_USER_ADDRESS"
    private val KEY_USER_MAIL_ADDRESS = "KEY_USER_MAIL_ADDRESS"
    private val KEY_USER_PHONE_NUMBER = "KEY_USER_PHONE_NUMBER"
    private val KEY_PASSWORD = "KEY_PASSWORD"
    private val KEY_FARMWARE_VERSION = "KEY_FARMWARE_VERSION"
    private val KEY_CLOUD_ENABLE = "KEY_CLOUD_ENABLE"
    private val KEY_CLOUD_CONNECTION_INFO = "KEY_CLOUD_CONNECTION_INFO"
    private val KEY_CLOUD_MODULE_IP_ADDRESS = "KEY_CLOUD_MODULE_IP_ADDRESS"
    private val KEY_CLOUD_ONETIME_PASSWORD = "KEY_CLOUD_ONETIME_PASSWORD"
    private val KEY_CLOUD_ROOT_CA = "KEY_CLOUD_ROOT_CA"
    private val KEY_CLOUD_CERT_CLIENT_ID = "KEY_CLOUD_CERT_CLIENT_ID"
    private val KEY_CLOUD_CERT_CLIENT_KEY = "KEY_CLOUD_CERT_CLIENT_KEY"
    private val KEY_CLOUD_CLIENT_ID = "KEY_CLOUD_CLIENT_ID"
    private val KEY_CLOUD_CLIENT_ID_API = "KEY_CLOUD_CLIENT_ID_API"
    private val KEY_CLOUD_CLIENT_API_KEY = "KEY_CLOUD_CLIENT_API_KEY"
    private val KEY_CONTACT_ADDRESS = "KEY_CONTACT_ADDRESS"
    private val KEY_WATCHING_BACK_URL = "KEY_WATCHING_BACK_URL"
    private val KEY_WATCHING_NOTIFICATION_URL = "KEY_WATCHING_NOTIFICATION_URL"
    private val KEY_WATCHING_MAIN_SUB_STATUS = "KEY_WATCHING_MAIN_SUB_STATUS"
    private val KEY_FIREBASE_TOKEN = "KEY_FIREBASE_TOKEN"
    private val KEY_WATCHING_SUB_SEARCH_DEVICE = "KEY_WATCHING_SUB_SEARCH_DEVICE"
    private val KEY_CHECK_UPDATE_TERMS = "KEY_CHECK_UPDATE_TERMS"

    // Methods
    fun reset(context: Context) {
        RNLog.d("RNSharedPreference", "21427調査 保持データのリセット")
        // The token is read before the clear because clear() removes every entry, this one
        // included. If no token was stored, the "" read here is skipped by setFirebaseToken, and
        // no key is recreated.
        val token: String? = getFirebaseToken(context)
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Clears every entry, including keys written as literals elsewhere in this object, such as
        // "deviceInfo" and "auth_clientid". Because commit() is synchronous, the clear finishes
        // before the token is written back through a separate editor.
        sp.edit().clear().commit()
        setFirebaseToken(context, token)
    }

    /**
     * Does the same as reset but also carries over the update-terms flag. Both values are read
     * before the clear and written back after it.
     */
    fun partsOfReset(context: Context) {
        val token: String? = getFirebaseToken(context)
        val isCheckUpdateTerms = getIsCheckUpdateTerms(context)
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().clear().commit()
        setFirebaseToken(context, token)
        // When the saved flag was false, this writes an explicit false. That reads the same as an
        // absent key, because getIsCheckUpdateTerms also defaults to false.
        setIsCheckUpdateTerms(context, isCheckUpdateTerms)
    }

    // アプリバージョン
    fun getAppVersionInfo(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_APP_VERSION, "")
            .toString()
    }

    fun setAppVersionInfo(context: Context, version: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(KEY_APP_VERSION, version).commit()
    }

    // 初期化済みフラグ
    fun getIsInitialize(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_INITIALIZE, false)
    }

    fun setIsInitialize(context: Context, init: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_INITIALIZE, init)
            .commit()
    }

    // 初回表示フラグ
    fun getFirstSight(context: Context): Int {
        // Returns 0 when nothing has been stored yet. The value is kept as a whole Int, not as
        // separate booleans.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_FIRST_SIGHT, 0)
    }

    fun setFirstSight(context: Context, flags: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_FIRST_SIGHT, flags)
            .commit()
    }

    // デバイス種別
    fun getDeviceType(context: Context): Int {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_DEVICE_TYPE, 0)
    }

    fun setDeviceType(context: Context, type: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_DEVICE_TYPE, type)
            .commit()
    }

    // 床暖有無
    fun getIsFlooorHeaterExists(context: Context): Boolean {
        // Nothing in this object writes this key, so apart from values written elsewhere it reads
        // false. After reset it always reads false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FLOOR_HEATER_EXISTS, false)
    }

    // 乾燥有無
    fun getIsBathDryerExists(context: Context): Boolean {
        // Like the floor-heater flag, this key is only read here and falls back to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_BATH_DRYER_EXISTS, false)
    }

    // 家族構成選択値
    fun getEcoInfoFamilyStructureIndex(context: Context): Int {
        // The default is not a literal but the resource integer initialize_family_structure_idx,
        // looked up on every call in which the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_ECOINFO_FAMILY_STRUCTURE_INDEX, context.getResources().getInteger(R.integer.initialize_family_structure_idx))
    }

    fun setEcoInfoFamilyStructureIndex(context: Context, index: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
            KEY_ECOINFO_FAMILY_STRUCTURE_INDEX,
            index
        ).commit()
    }

    // ユーザー情報
    // 1:ユーザー, 2:住所, 3:メールアドレス, 4:電話番号 (その他はユーザー)
    fun getUserInfo(context: Context, index: Int): String? {
        // The key starts as the user-name key so that any index outside 1 to 4 falls back to it.
        // For example, index 0 or 9 reads the user name.
        var key = KEY_USER_NAME

        when (index) {
            1 -> key = KEY_USER_NAME
            2 -> key = KEY_USER_ADDRESS
            3 -> key = KEY_USER_MAIL_ADDRESS
            4 -> key = KEY_USER_PHONE_NUMBER
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "").toString()
    }

    /**
     * Uses the same index mapping as getUserInfo. An unmapped index, such as 5, overwrites the
     * stored user name.
     */
    fun setUserInfo(context: Context, index: Int, text: String) {
        var key = KEY_USER_NAME

        when (index) {
            1 -> key = KEY_USER_NAME
            2 -> key = KEY_USER_ADDRESS
            3 -> key = KEY_USER_MAIL_ADDRESS
            4 -> key = KEY_USER_PHONE_NUMBER
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, text).commit()
    }

    // パスワード
    fun getPassword(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PASSWORD, "").toString()
    }

    fun setPassword(context: Context, pass: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PASSWORD, pass)
            .commit()
    }

    // ファームウェアバージョン
    fun getFarmwareVersion(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(KEY_FARMWARE_VERSION, "")
            .toString()
    }

    /**
     * Returns false until setCloudEnable has stored a value, and again after reset.
     */
    fun isCloudEnable(ct: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(ct).getBoolean(KEY_CLOUD_ENABLE, false)
    }

    /**
     * Although the parameter is nullable, the !! throws NullPointerException on null before
     * anything is written, so callers must pass true or false.
     */
    fun setCloudEnable(ct: Context, isEnable: Boolean?) {
        PreferenceManager.getDefaultSharedPreferences(ct).edit().putBoolean(
            KEY_CLOUD_ENABLE,
            isEnable!!
        ).commit()
    }

    /**
     * Stored text is parsed with Gson into RNMQTTConnectionObject. When nothing is stored, the ""
     * default makes fromJson return null, so a fresh RNMQTTConnectionObject is returned instead.
     * The result is therefore never null. Stored text that is not valid
     * JSON throws from fromJson, because nothing here catches it.
     */
    fun getConnectionInfo(ct: Context): RNMQTTConnectionObject {
        val strInfo = PreferenceManager.getDefaultSharedPreferences(ct).getString(KEY_CLOUD_CONNECTION_INFO, "")
        val gson = Gson()
        val info: RNMQTTConnectionObject? = gson.fromJson<RNMQTTConnectionObject>(strInfo, object : TypeToken<RNMQTTConnectionObject?>() {}.getType())
        return info ?: RNMQTTConnectionObject()
    }

    /**
     * Gson serializes the whole object and replaces any earlier value. getConnectionInfo reads it
     * back with the same Gson type.
     */
    fun setConnectionInfo(ct: Context, info: RNMQTTConnectionObject) {
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ct)
        val gson = Gson()
        sp.edit().putString(KEY_CLOUD_CONNECTION_INFO, gson.toJson(info)).commit()
    }

    fun getModuleIpAddress(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_MODULE_IP_ADDRESS, "").toString()
    }

    fun setModuleIpAddress(context: Context, address: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_MODULE_IP_ADDRESS,
            address
        ).commit()
    }

    fun getCloudOneTimePassword(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_ONETIME_PASSWORD, "").toString()
    }

    fun setCloudOneTimePassword(context: Context, pass: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_ONETIME_PASSWORD,
            pass
        ).commit()
    }

    fun getCloudRootCA(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_ROOT_CA, "")
            .toString()
    }

    fun setCloudRootCA(context: Context, ca: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_CLOUD_ROOT_CA, ca)
            .commit()
    }

    fun getCloudCertClientId(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_CERT_CLIENT_ID, "").toString()
    }

    fun setCloudCertClientId(context: Context, clientId: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_CERT_CLIENT_ID,
            clientId
        ).commit()
    }

    fun getCloudCertClientKey(context: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_CERT_CLIENT_KEY, "").toString()
    }

    fun setCloudCertClientKey(context: Context, key: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_CERT_CLIENT_KEY,
            key
        ).commit()
    }

    fun getClientId_API(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_CLIENT_ID_API, "").toString()
    }

    fun setClientId_API(context: Context, clientId: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_CLIENT_ID_API,
            clientId
        ).commit()
    }


    // 対象モジュール情報
    fun setModuleInfo(context: Context, clientId: String, apiKey: String, onePass: String, oemId: String) {
        // The array defaults to "[]" when the key is absent, so the first call starts from an
        // empty list.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = "deviceInfo"
        val jsonRoot: String? = prefs.getString(key, "[]")
        try {
            val jArr = JSONArray(jsonRoot)
            // 既に存在するか判定
            var isExists = false
            // Scans for the first record whose "clientid" matches exactly. For example, with
            // [{clientid:"A"}] stored, calling with "A" updates that record, while "B" appends a
            // second one, giving a length of 2.
            for (i in 0 until jArr.length()) {
                val jObj: JSONObject = jArr.getJSONObject(i)
                // getString throws JSONException when a record has no "clientid". The catch below
                // then skips the save, and the stored array stays unchanged.
                if (!TextUtils.equals(jObj.getString("clientid"), clientId)) continue
                // 既存の情報更新
                jObj.put("clientid", clientId)
                jObj.put("password", apiKey)
                jObj.put("mqttcode", onePass)
                // Copies whatever token is stored when this runs, which is "" if none has been
                // saved. A token saved later is not pushed into existing records until this method
                // runs again for that client.
                jObj.put("firebaseid", getFirebaseToken(context))
                jObj.put("oemlinkid", oemId)
                isExists = true
                break
            }
            if (!isExists) {
                // A new record gets the same five fields as an updated one, so every record
                // written here has the same shape.
                jArr.put(JSONObject().put("clientid", clientId).put("password", apiKey).put("firebaseid", getFirebaseToken(context)).put("mqttcode", onePass).put("oemlinkid", oemId))
            }
            // The whole array is written back as a single string, and any record that was not
            // matched keeps its stored fields.
            prefs.edit().putString(key, jArr.toString()).commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty array when no modules are stored, and null only when the stored text cannot
     * be parsed as a JSON array.
     */
    fun getModuleInfo(context: Context): JSONArray? {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonRoot: String? = prefs.getString("deviceInfo", "[]")
        try {
            return JSONArray(jsonRoot)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds the module JSON with the current notification setting as "1" or "0". Only the
     * returned string carries the flag, because the stored "deviceInfo" value is never rewritten
     * here.
     */
    fun getModuleJson(context: Context): String {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonRoot: String? = prefs.getString("deviceInfo", "[]")
        try {
            var strNotification: String = "0"
            val isNotification: Boolean = RNNotificationUtils.isNotificationEnabled(context)
            if (isNotification == true) {
                strNotification = "1"
            }

            val jArr = JSONArray(jsonRoot)
            // With no records, the stored text is returned unchanged, which is "[]" when the key
            // is absent.
            if (jArr.length() == 0) {
                return jsonRoot.toString()
            }
            // Only the first record receives "notificationonoff". For example, with two records,
            // the second is returned without the flag.
            val jObj: JSONObject = jArr.getJSONObject(0)
            jObj.put("notificationonoff", strNotification)

            return jArr.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Reached only when the stored text fails to parse, so callers get "" rather than JSON in
        // that case.
        return ""
    }

    /**
     * Returns true after a successful write, even when no record matched, and false only when
     * parsing or a record's "clientid" lookup throws JSONException.
     */
    fun removeModuleInfo(context: Context, clientID: String): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonRoot: String? = prefs.getString("deviceInfo", "[]")
        try {
            // The literal "all" removes the whole entry instead of one record. A later
            // getModuleInfo then falls back to the "[]" default.
            if(!TextUtils.equals("all", clientID))
            {
                val jArr = JSONArray(jsonRoot)
                for (i in 0 until jArr.length()) {
                    val jObj: JSONObject = jArr.getJSONObject(i)
                    if (TextUtils.equals(clientID, jObj.getString("clientid"))) {
                        // Removes only the first match, and the break stops the loop right after
                        // the array has shifted. A later duplicate with the same clientid
                        // therefore stays stored.
                        jArr.remove(i)
                        break
                    }
                }
                // The array is rewritten even when nothing was removed, which leaves the stored
                // content the same.
                prefs.edit().putString("deviceInfo", jArr.toString()).commit()
            }else{
                prefs.edit().remove("deviceInfo").commit()
            }
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    // クライアントAPIキー
    fun getClientAPIKey(context: Context) : String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CLOUD_CLIENT_API_KEY, "").toString()
    }

    fun setClientAPIKey(context: Context, apiKey: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CLOUD_CLIENT_API_KEY,
            apiKey
        ).commit()
    }

    // クライアントCLIENTID, PASSWORD
    fun setAuthClientIDPw(context: Context, clientid: String, password: String) {
        // Both values go through one editor and one commit, so they are stored together. Their
        // keys are literals, not constants, and reset clears them as well.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context).edit()
        prefs.putString("auth_clientid", clientid)
        prefs.putString("auth_password", password)
        prefs.commit()
    }

    // 発見したデバイス状況
    fun setSearchDeviceExecuted(context: Context, update: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
            KEY_IS_SEARCH_DEVICE_EXECUTED,
            update
        ).commit()
    }

    fun getContactAddress(context: Context) : String {
        // The default "," has the same "name,number" shape that setContactAddress writes, with
        // both parts empty.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CONTACT_ADDRESS, ",").toString()
    }

    /**
     * Joins the two values with a comma. For example, name "A" and number "123" are stored as
     * "A,123".
     */
    fun setContactAddress(context: Context, name: String, number: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_CONTACT_ADDRESS,
            String.format("%s,%s", name, number)
        ).commit()
    }

    fun getWatchingBackURL(context: Context): String{
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_WATCHING_BACK_URL, "").toString()
    }
    fun setWatchingBackURL(context: Context, url: String){
        // 値の有無に関わらずに値をセットする
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_WATCHING_BACK_URL,
            url
        ).commit()
    }


    /**
     * Nothing in this object reads this key. It is only written here and cleared by reset.
     */
    fun setWatchingNotificationURL(context: Context, url: String){
        // 値の有無に関わらずに値をセットする
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_WATCHING_NOTIFICATION_URL,
            url
        ).commit()
    }

    fun getWatchingMainSubStatus(context: Context): String{
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_WATCHING_MAIN_SUB_STATUS, "").toString()
    }

    fun setWatchingMainSubStatus(context: Context, status: String){
        // 値の有無に関わらずに値をセットする
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_WATCHING_MAIN_SUB_STATUS,
            status
        ).commit()
    }


    /**
     * Returns "" when no token is stored. setModuleInfo and the reset methods depend on this,
     * because setFirebaseToken treats "" as nothing to store.
     */
    fun getFirebaseToken(context: Context): String{
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FIREBASE_TOKEN, "").toString()
    }

    /**
     * Because null and "" are ignored, this setter cannot clear a stored token. Only a clear()
     * removes it, and both reset methods write it straight back.
     */
    fun setFirebaseToken(context: Context, token: String?){
        // NULLまたは空の場合は処理なし
        if (token == null || token == "") {
            return
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            KEY_FIREBASE_TOKEN,
            token
        ).commit()
    }

    fun getIsSubSearchDevice(ct: Context) : Boolean {
        return PreferenceManager.getDefaultSharedPreferences(ct).getBoolean(KEY_WATCHING_SUB_SEARCH_DEVICE, false)
    }

    /**
     * As in setCloudEnable, null makes the !! throw before the commit, so the stored flag is left
     * as it was.
     */
    fun setIsSubSearchDevice(ct: Context, isEnable: Boolean?) {
        PreferenceManager.getDefaultSharedPreferences(ct).edit().putBoolean(
            KEY_WATCHING_SUB_SEARCH_DEVICE,
            isEnable!!
        ).commit()
    }

    fun getIsCheckUpdateTerms(ct: Context) : Boolean {
        return PreferenceManager.getDefaultSharedPreferences(ct).getBoolean(KEY_CHECK_UPDATE_TERMS, false)
    }

    /**
     * Non-null input is required here too. partsOfReset passes a value it has just read, which is
     * never null.
     */
    fun setIsCheckUpdateTerms(ct: Context, isEnable: Boolean?) {
        PreferenceManager.getDefaultSharedPreferences(ct).edit().putBoolean(
            KEY_CHECK_UPDATE_TERMS,
            isEnable!!
        ).commit()
    }
}
