/*
 * Stateless helpers that turn numbers, times and dates into display strings. They prefix or suffix
 * units, add locale grouping separators, fix decimal places, strip non-numeric characters and
 * build HH:MM text. They also compute the screen density ratio, the number of days in a month and
 * the minute difference between two clock times. The comma variants of the unit helpers delegate
 * to addComma.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.content.Context
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 画面表示向け文字列整形ユーティリティ
 */
object RNDisplayUtils {

    val nowDate: String
        get() {
            // A new formatter is built on each access, so no formatter instance is shared between
            // callers.
            val df = SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE)
            return df.format(Date(System.currentTimeMillis()))
        }

    /**
     * ユニットを前につける
     * @param unit
     * @param data
     * @return $unit + data
     */
    fun addUnit(unit: String, data: Float): String {
        // Float.toString keeps a trailing fraction, e.g. unit "¥" and 3f give "¥3.0".
        return unit + data.toString()
    }

    fun addUnit(unit: String, data: Int): String {
        return unit + data.toString()
    }

    /**
     * ユニットを前につける、カンマ有り
     * @param unit
     * @param data
     * @return $unit + data
     */
    fun addUnitComma(unit: String, data: Float): String {
        return unit + addComma(data)
    }

    fun addUnitComma(unit: String, data: Int): String {
        return unit + addComma(data)
    }

    /**
     * ユニットを後ろにつける、カンマ無し
     * @param unit
     * @param data
     * @return data + $unit
     */
    fun addUnitBack(unit: String, data: Float): String {
        return data.toString() + unit
    }

    fun addUnitBack(unit: String, data: Int): String {
        return data.toString() + unit
    }

    /**
     * ユニットを後ろにつける、カンマ有り
     * @param unit
     * @param data
     * @return data + $unit
     */
    fun addUnitBackComma(unit: String, data: Float): String {
        return addComma(data) + unit
    }

    fun addUnitBackComma(unit: String, data: Int): String {
        return addComma(data) + unit
    }


    /**
     * カンマつけるやつ
     * @param data
     * @return xxx,xxx,xxx
     */
    fun addComma(data: Float): String {
        // Uses the default locale's grouping and NumberFormat's default of at most three fraction
        // digits, e.g. 1234567.5 gives "1,234,567.5" where the separator is a comma.
        return NumberFormat.getNumberInstance().format(data.toDouble())
    }

    fun addComma(data: Int): String {
        return NumberFormat.getNumberInstance().format(data.toLong())
    }

    fun addCommaPoint(data: Double, point: Int): String {
        var r = ""
        if (point == 0) {
            // toInt truncates toward zero, so 12.9 gives "12" rather than "13".
            r = NumberFormat.getNumberInstance().format(data.toInt().toLong())
        } else if (point == 1) {
            // The comma flag adds grouping, 3 is only a minimum width and one decimal is kept,
            // e.g. 1234.56 gives "1,234.6". Any point value other than 0 or 1, including
            // negatives, falls to two decimals.
            r = String.format("%,3.1f", data)
        } else {
            r = String.format("%,3.2f", data)
        }
        return r
    }

    /**
     * 数字とピリオド以外の文字列を除去
     */
    fun parseNumber(base: String): String {
        // Only digits and periods survive, so "¥1,234.5円" gives "1234.5" and a minus sign is also
        // dropped, "-3" giving "3".
        return base.replace("[^0-9\\.]".toRegex(), "")
    }

    fun timerFormat(hour: Int, minutes: Int): String {
        // Zero-pads both parts to two digits, e.g. 7 and 5 give "07:05".
        return java.lang.String.format("%02d", hour) + ":" + java.lang.String.format("%02d", minutes)
    }

    /**
     * 現在のdpiから密度倍率（dpi / 160）を算出する
     */
    fun mathCheckDpi(con: Context): Float {
        // E.g. 480 dpi gives 3.0 and 160 dpi gives 1.0.
        return con.resources.displayMetrics.densityDpi / 160.0f
    }

    /**
     * 　現在日時を指定フォーマットで取得する
     * @param format
     */
    fun getNowDateDetail(format: String): String {
        // The pattern is applied with the default locale.
        val df = SimpleDateFormat(format)
        return df.format(Date(System.currentTimeMillis()))
    }

    /**
     * 渡された年と月より、日のMAXを算出します。
     */
    fun getDayOfMonth(year: Int, month: Int): Int {
        // Takes a 1-based month, e.g. year 2024 and month 2 give 29.
        val cal = GregorianCalendar(year, month - 1, 1) // Java標準仕様は 0始まり calendar から取得された getMonth() も 0始まり
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * デバッグログ出力（現在は何も出力しない）
     * @param Tag
     * @param msg
     */
    fun debugLog(Tag: String, msg: String) {
    }

    /**
     * 　開始時刻から終了時刻までの差分（分）を算出する
     * @param listFrom 開始時
     * @param minutesFrom 開始分
     * @param listEnd 終了時
     * @param minutesEnd 終了分
     */
    fun getDiffTime(listFrom: Int, minutesFrom: Int, listEnd: Int, minutesEnd: Int): Int {
        var listEnd = listEnd
        if (listEnd < listFrom) {
            // An end hour earlier than the start hour is read as the next day. For example, 22:30
            // to 1:15 makes the end 25, so diffTime is 3 before the minute step.
            listEnd = listEnd + 24
        }

        var diffTime = listEnd - listFrom

        // 負の数は苦手なので、不正とする
        if (diffTime < 0) {
            // 不正
            return -1
        }

        var addMinutes = minutesEnd - minutesFrom

        if (addMinutes < 0) {

            // 0時間の場合は不正
            if (diffTime <= 0) {
                // 不正
                return -1
            }

            // Borrows an hour: for 22:30 to 1:15, diffTime goes from 3 to 2 and addMinutes from
            // −15 to 45, giving 2 × 60 + 45 = 165.
            diffTime--
            addMinutes += 60

        }

        return diffTime * 60 + addMinutes
    }

}
