/*
 * Converts between JSON text holding an "enl" array of hex-coded entries and lists of RNMQTTObject
 * values with class, instance, property code and raw bytes. getJSONParser turns each entry's "id",
 * "no", "epc.id" and space-separated "epc.data" into numbers and a byte array. createPublishJSON
 * goes the other way: it writes those fields back as lowercase hex into string-resource templates
 * and wraps them with credentials read from RNSharedPreference. The hex helpers return -1 instead
 * of throwing, so a bad id becomes a -1 field rather than a parse failure.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.content.Context
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.db.model.RNMQTTObject
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RNJSONUtils {
    /**
     * Builds one object per entry of the "enl" array. Any JSONException, such as a missing key or
     * malformed JSON, or a data piece that is not hex returns null rather than a partial list.
     */
    fun getJSONParser(context: Context, jsonString: String): ArrayList<RNMQTTObject>? {
        val mqttDataList = ArrayList<RNMQTTObject>()
        try {
            //必要予定項目から抽出
            val enl: JSONArray = JSONObject(jsonString).getJSONArray("enl")
            val enlLength = enl.length()

            for (enlCount in 0..enlLength - 1) {
                val mqttObj = RNMQTTObject()

                val set = enl.getJSONObject(enlCount)
                val edt = set.getJSONObject("epc")

                val edtId = edt.getString("id")
                // The class id loses its first character before parsing, e.g. "F30" becomes 0x30 =
                // 48; createPublishJSON rebuilds that character from the number.
                mqttObj.classIdx = RNJSONUtils.convertLowHexStringToInt(set.getString("id"))
                mqttObj.instanceCode = RNJSONUtils.convertHexStringToInt(set.getString("no"))
                mqttObj.epc = RNJSONUtils.convertHexStringToInt(edtId)

                // Trailing empty pieces are dropped, so "30 01 " gives two bytes and an empty data
                // string gives length 0 and an empty array.
                val value = edt.getString("data").split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                mqttObj.length = value.size

                var debugStr = ""
                mqttObj.value = ByteArray(mqttObj.length)
                for (index in 0..mqttObj.length - 1) {
                    // Each piece is parsed as hex and keeps only its low eight bits: "ff" becomes
                    // -1, and "1ff" also becomes -1. A non-hex piece throws NumberFormatException,
                    // which is caught below.
                    mqttObj.value!![index] = Integer.parseInt(value[index], 16).toByte()
                    debugStr += value[index] + " "
                }
                RNLog.d("JSONParse", "JSONParseCheck : value:$debugStr")

                RNLog.d("JSONParse",
                        "JSONParseCheck : classId:" + mqttObj.classIdx +
                                " epc:" + mqttObj.epc +
                                " insId:" + mqttObj.instanceIdx +
                                " insCode:" + mqttObj.instanceCode +
                                " propId:" + mqttObj.propertyIdx)

                mqttDataList.add(mqttObj)
            }
        }catch (e:JSONException){
            e.printStackTrace()
            return null
        }catch (e:NumberFormatException){
            e.printStackTrace()
            return null
        }
        return mqttDataList
    }
    
    /**
     * Removes double quotes and the characters { } [ ] anywhere in the text, and also all spaces
     * when isKey is true; e.g. "\"e p\":{" with isKey gives "ep:".
     */
    fun removeExtraCharacter(targetStr: String, isKey: Boolean): String {
        var returnStr = targetStr
        
        //ダブルクオートの除去
        returnStr = returnStr.replace("\"", "")
        
        //key文字列だった場合はスペースを除去する
        if(isKey) {
            returnStr = returnStr.replace(" ", "")
        }
        
        //不要文字の除去
        returnStr = returnStr.replace("{" , "")
        returnStr = returnStr.replace("}" , "")
        returnStr = returnStr.replace("[" , "")
        returnStr = returnStr.replace("]" , "")
        
        return returnStr
    }
    
    /**
     * Appends the index to the keys "id", "no" and "data", e.g. ("no", 3) gives "no3"; any other
     * key is returned unchanged.
     */
    fun checkEnlObject(targetKey: String, index: Int): String {
        var retStr = targetKey
        when(targetKey){
            "id" , "no" , "data" -> retStr = String.format("%s%d", targetKey, index)
            //その他は処理なし
        }
        return retStr
    }
    
    /**
     * Parses the whole string as hex, e.g. "8a" gives 138; empty or non-hex text gives -1.
     */
    fun convertHexStringToInt(hexStr: String): Int {
        return try {
            Integer.parseInt(hexStr, 16)
        } catch (e: Exception) {
            e.printStackTrace()
            //変換できない場合は-1
            -1
        }
    }

    /**
     * A one-character input such as "F" leaves an empty string and so gives -1.
     */
    fun convertLowHexStringToInt(hexStr: String): Int {
        //先頭1文字を除いた部分を16進数として変換する
        val replaceStr = hexStr.substring(1)
        return try {
            Integer.parseInt(replaceStr, 16)
        } catch (e: Exception) {
            e.printStackTrace()
            //変換できない場合は-1
            -1
        }
    }

    /**
     * JSON文字列生成
     * @param ct コンテキスト
     * @param aryData 機器データ配列
     * @param method Publish種別（"SET" / "GET"）
     * @return JSON文字列
     */
    fun createPublishJSON(ct: Context, aryData: ArrayList<RNMQTTObject>, method: String): String {
        var publishData = ""

        for (cnt in 0..aryData.size -1){
            val data = aryData.get(cnt)

            // Rebuilds the leading class digit that convertLowHexStringToInt drops: codes below
            // 0x72 get F, all others get 2.
            val elepcMaster = if(data.classIdx < 0x72) "F" else "2"
            // Class 0x30 gives "f30", and class 0x88 gives "288".
            val elepcClass = String.format("%x%02x", elepcMaster.toInt(16), data.classIdx)
            val elepcNo = String.format("%x", data.instanceCode)

            val elepcEpc = String.format("%02x", data.epc)

            when(method) {
               "SET" ->{
                   var elepcData = ""
                   // The value must be non-null for SET. Bytes are joined as two-digit hex with
                   // single spaces, and negative bytes print unsigned, so [1, -1] gives "01 ff".
                   for (byteData in data.value!!) {
                       if (elepcData == ""){
                           elepcData += String.format("%02x", byteData)
                       }else{
                           elepcData += String.format(" %02x", byteData)
                       }
                   }
                   publishData += ct.getString(R.string.cloud_publish_set_template, elepcClass, elepcNo, elepcEpc, elepcData)
               }
                "GET" ->{
                    publishData += ct.getString(R.string.cloud_publish_get_template, elepcClass, elepcNo, elepcEpc)
                }
            }
            if(cnt != aryData.size -1){
                publishData += ","
            }
        }

        val clientInfo = RNSharedPreference.getConnectionInfo(ct)
        // The arguments fill cloud_json_template's placeholders in order: the fixed "J00", the
        // stored one-time password, the entry count, the comma-joined entries, the current time,
        // then the stored client ID and password.
        return ct.getString(R.string.cloud_json_template,
                "J00",
                RNSharedPreference.getCloudOneTimePassword(ct),
                aryData.size,
                publishData,
                RNDisplayUtils.getNowDateDetail("yyyy-MM-dd HH:mm:ss"),
                clientInfo.clientID,
                clientInfo.clientPW)

    }
}
