package jp.co.lorsanor.ekinet.util

import com.net.eki.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.co.lorsanor.ekinet.custom.CustomApplication

/**
 * 日付に関するUtil
 */
class DateUtil {

    /**
     * システム(＝アプリ)の営業日時を取得します。
     * 営業日時＝デバイス日付 − 営業日日時diff(＝CustomApplication保持)
     *
     * @return 営業日付
     */
    fun getBusinessDate(): Date {
        val calendar: Calendar = Calendar.getInstance()
        // Subtracts the stored diff from the terminal date that setBusinessDate measured it
        // against, so a diff of 86,400,000 ms gives a business date one day earlier.
        calendar.timeInMillis = getTerminalDate().time - CustomApplication.instance.dateDiff
        return calendar.time
    }

    /**
     * システム(＝アプリ)の日付を設定します。
     * 営業日日時diff(＝CustomApplication保持)＝端末日時 － 設定日付
     *
     * @param date 設定日付
     */
    fun setBusinessDate(date: Date) {
        val terminalDate: Date = getTerminalDate()
        // The diff is measured against getTerminalDate, which getBusinessDate subtracts it from.
        CustomApplication.instance.dateDiff = terminalDate.time - date.time;
    }

    /**
     * 開発用の端末日付を取得します。
     * 文字列リソースterminal_dateが空の場合は、デバイスの日付を返します。
     *
     * @return デバイスの日付
     */
    fun getTerminalDate(): Date {
        val terminalDate: String =
                CustomApplication.instance.applicationContext.getString(R.string.terminal_date)
        // "yyyy/MM/dd" is exactly 10 characters, so longer values must carry a time part.
        return if (terminalDate.isEmpty()) Date()
        else if (terminalDate.length <= 10) toParseYMDHasTime(terminalDate)
        else toParseYMDhms(terminalDate)
    }

    /**
     * 時刻（HH:mm）から指定した時分のカレンダーを取得します。
     * 存在しない時分の指定は考慮しません。
     *
     * @param strHHmm 時刻文字列
     * @return 指定した時分のカレンダー
     */
    fun getHourAndMinuteSetCalendar(strHHmm: String): Calendar {
        var strHourAndMinute: List<String> = strHHmm.split(":")
        var calendar = Calendar.getInstance()
        // The date, seconds and milliseconds stay at their current values.
        calendar.set(Calendar.HOUR_OF_DAY, strHourAndMinute[0].toInt())
        calendar.set(Calendar.MINUTE, strHourAndMinute[1].toInt())
        return calendar
    }

    /**
     * 現在のデバイス時刻をHH:mm形式で取得します。
     * getTerminalDateを使用します。
     *
     * @return デバイスの時刻
     */
    val terminalTime: String get() {
        val terminalTime: Date = getTerminalDate()
        return SimpleDateFormat("HH:mm").format(terminalTime)
    }

    /**
     * yyyy/MM/dd形式の文字列をDate型に変換します。
     *
     * @param dateStr "yyyy/MM/dd"形式の文字列
     * @return 変換後Date
     */
    fun toParseYMD(dateStr: String): Date {
        return toParse(dateStr, "yyyy/MM/dd")
    }

    /**
     * ymd形式の文字列をDate型に変換します。
     * 但し、時間が合っているかどうかの判定には使用しないこと。
     *
     * @param dateStr "yyyy/MM/dd"形式の文字列
     * @return 変換後Date
     */
    private fun toParseYMDHasTime(dateStr: String): Date {
        val dateArray: List<String> = dateStr.split("/")
        if (dateArray.size != 3) {
            throw IllegalArgumentException("Invalid DateStr:" + dateStr)
        }
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = dateArray[0].trim().toInt()
        val month: Int = dateArray[1].trim().toInt() - 1
        val day: Int = dateArray[2].trim().toInt()
        // Only year, month and day are set, so the hour, minute and second from the current time
        // remain. Month is reduced by one because Calendar months start at 0.
        calendar.set(year, month, day)
        return calendar.time
    }


    /**
     * yyyy/MM/dd HH:mm:ss形式の文字列をDate型に変換します。
     *
     * @param dateStr "yyyy/MM/dd HH:mm:ss"形式の文字列
     * @return 変換後Date
     */
    fun toParseYMDhms(dateStr: String): Date {
        return toParse(dateStr, "yyyy/MM/dd HH:mm:ss")
    }

    /**
     * 日付をyyyy/MM/dd形式に変換します。
     *
     * @param date 日付
     * @return 変換後文字列
     */
    fun toFormatYMD(date: Date): String {
        return toFormat(date, "yyyy/MM/dd")
    }


    /**
     * 日付をyyyy/MM/dd HH:mm:ss形式に変換します。
     *
     * @param date 日付
     * @return 変換後文字列
     */
    fun toFormatYMDhms(date: Date): String {
        return toFormat(date, "yyyy/MM/dd HH:mm:ss")
    }

    /**
     * 終了時間が開始時間より大きいかで終了日時を返す
     *
     * @param startDateTime Date 開始日時
     * @param endDateTime   Date 終了日時
     * @return Date 終了日時
     */
    fun getEndDateTime(startDateTime: Date, endDateTime: Date): Date {
        // Equal times also count as crossing midnight. With a start of 23:00 and an end of 01:00
        // on the same day, the end becomes 01:00 on the next day.
        if (endDateTime.compareTo(startDateTime) <= 0) {

            // 終了日 + 1日
            val calendar = Calendar.getInstance()
            calendar.setTime(endDateTime)
            calendar.add(Calendar.DAY_OF_MONTH, 1)

            return calendar.time
        }
        return endDateTime
    }

    /**
     * 時間形式変換
     * h:mm形式をhh:mm形式へ変換する
     *
     * @param timeStr String
     * @return String hh:mm形式の時間
     */
    fun convertTimeHmmToHHmm(timeStr: String): String {
        val timePattern = "^[0-9]{1,2}:[0-9]{2}$".toRegex()
        if(!timeStr.matches(timePattern)) {
            throw IllegalArgumentException("Invalid TimeStr:" + timeStr)
        }

        // The regex allows a one- or two-digit hour, so length 5 means the hour already has two
        // digits. "9:05" becomes "09:05".
        if (timeStr.length == 5) {
            return timeStr
        }
        val timeArray: List<String> = timeStr.split(":")
        return String.format("%02d:%02d", timeArray[0].toInt(), timeArray[1].toInt())
    }

    /**
     * 時間形式変換
     * hh:mm形式をh:mm形式へ変換する
     *
     * @param timeStr String
     * @return String h:mm形式の時間
     */
    fun convertTimeHHmmToHmm(timeStr: String): String {
        var timeArray: List<String> = timeStr.split(":")
        // "09:30" becomes "9:30". The minutes are kept as given, and the input is not checked.
        return timeArray[0].toInt().toString() + ":" + timeArray[1]
    }

    /******
     * 指定された形式の文字列をDate型に変換します。
     *
     * @param dateStr     変換元文字列
     * @param formatter   フォーマッター
     * @return 変換後Date
     */
    private fun toParse(dateStr: String, formatter: String): Date {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        val format: SimpleDateFormat = SimpleDateFormat(formatter, Locale.JAPAN)
        return format.parse(dateStr)
    }

    /******
     * 日付を指定された形式の文字列に変換します。
     * @param date          渡日付
     * @param formatter   フォーマッター
     * @return 変換後文字列
     */
    private fun toFormat(date: Date, formatter: String): String {
        val format: SimpleDateFormat = SimpleDateFormat(formatter, Locale.JAPAN)
        return format.format(date)
    }

}
