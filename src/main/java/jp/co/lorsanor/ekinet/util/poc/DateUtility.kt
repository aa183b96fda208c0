package jp.co.lorsanor.ekinet.util.poc

import android.graphics.Color

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.lorsanor.ekinet.util.EkiNetUtil

class DateUtility(val date: Date) {

    private val calendar: Calendar

    /**
     * The calendar uses the default time zone, so every getter reflects the device zone.
     */
    init {
        calendar = Calendar.getInstance()
        calendar.time = date
    }

    /**
     * This returns the internal calendar itself, so changes made by the caller alter this
     * instance.
     */
    fun toCalendar(): Calendar {
        return this.calendar
    }

    /**
     * Dateクラスが保持してる時間をCalendarに設定して返却
     *
     * @param date
     * @return
     */
    fun toCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Calendarオブジェクトからint型日付を取得
     *
     * @return
     */
    val intTypeDate: Int
        get() = calendar.get(Calendar.DATE)

    /**
     * Calendarオブジェクトからint型日付を文字列で返却
     *
     * @return
     */
    val stringTypeDate: String
        get() = intTypeDate.toString()

    /**
     * Calendarオブジェクトからint型曜日を取得
     *
     * @return
     */
    val intTypeWeekday: Int
        get() = calendar.get(Calendar.DAY_OF_WEEK)

    /**
     * Calendarオブジェクトから英語で曜日を取得
     *
     * @return
     */
    val weekdayEnglishShortVersion: String
        get() = when (intTypeWeekday) {
            Calendar.SUNDAY -> "Sun"
            Calendar.MONDAY -> "Mon"
            Calendar.TUESDAY -> "Tue"
            Calendar.WEDNESDAY -> "Wed"
            Calendar.THURSDAY -> "Thu"
            Calendar.FRIDAY -> "Fri"
            Calendar.SATURDAY -> "Sat"
            else -> throw IllegalArgumentException("Not a valid DateUtility#getDayOfWeekForEnglish")
        }

    /**
     * Calendarオブジェクトから日本語で曜日の短い表記を返却
     *
     * @return
     */
    val weekdayJapaneseShortVersion: String
        get() = when (intTypeWeekday) {
            Calendar.SUNDAY -> "日"
            Calendar.MONDAY -> "月"
            Calendar.TUESDAY -> "火"
            Calendar.WEDNESDAY -> "水"
            Calendar.THURSDAY -> "木"
            Calendar.FRIDAY -> "金"
            Calendar.SATURDAY -> "土"
            else -> throw IllegalArgumentException("Not a valid DateUtility#getWeekdayJapaneseShortVersion")
        }

    /**
     * 祝日判定と曜日判定をして色を返却する 画面にリスト表示する曜日の文字色を変更する
     * 1. 土曜日の場合は Blue
     * 2. 日曜日の場合は Red
     * 3. その他の場合は Black
     *
     * @return 変更された文字色
     */
    // 日曜、祝日は赤
    // それ以外の平日は黒
    val intTypeWeekdayColor: Int
        get() {
            // The holiday check runs after the weekday check, so a listed Saturday turns red
            // instead of blue. Because isHoliday and isWeekday both call this, each one rereads
            // the holiday list.
            val dow = calendar.get(Calendar.DAY_OF_WEEK)
            var color = Color.BLACK
            if (dow == Calendar.SUNDAY) {
                // 日曜は赤
                color = Color.RED
            } else if (dow == Calendar.SATURDAY) {
                // 土曜は青
                color = Color.BLUE
            }
            val systemInfosUtil = EkiNetUtil()
            // Entries must equal strYMD exactly (yyyyMMdd). The split pieces are not trimmed, so
            // an entry with a space never matches.
            val holidays = systemInfosUtil.getSystemInfos("holiday").split(",")
            if (holidays.contains(this.strYMD)) {
                // リストのスケジュール日付が祝日の場合は強制的に日付色を赤に設定
                color = Color.RED
            }
            return color
        }

    /**
     * 祝日判定
     *
     * @return
     */
    val isHoliday: Boolean
        get() = this.intTypeWeekdayColor != Color.BLACK

    /**
     * 平日判定
     *
     * @return
     */
    val isWeekday: Boolean
        get() = this.intTypeWeekdayColor == Color.BLACK

    /**
     * Calendarオブジェクトからint型月を返却 Calendarオブジェクトから取得した月は、0オリジンなので1を加算して返却する
     *
     * @return
     */
    val intTypeMonth: Int
        get() = calendar.get(Calendar.MONTH) + 1

    /**
     * Calendarオブジェクトからint型月を文字列として返却
     *
     * @return
     */
    val stringTypeMonth: String
        get() = this.intTypeMonth.toString()

    /**
     * Calendarオブジェクトから以下の書式で日付を変換する
     * yyyy/MM/dd
     *
     * @return
     */
    val stringYMD: String
        get() {
            val date = calendar.time
            return this.toFormatYMD(date)
        }

    /**
     * Calendarオブジェクトから以下の書式で日付を変換する
     * yyyyMMdd
     *
     * @return
     */
    val strYMD: String
        get() {
            val date = calendar.time
            return this.toFormatYMDstr(date)
        }

    /**
     * Dateオブジェクトから任意のフォーマットで日付を変換する
     *
     * @param formatter
     * @return
     */
    fun toFormat(formatter: String): String {
        val date = calendar.time
        return toFormat(date, formatter)
    }

    /**
     * Dateオブジェクトから任意のフォーマットで日付を変換する
     *
     * @param target
     * @param formatter
     * @return
     */
    fun toFormat(target: Date, formatter: String): String {
        // The formatter uses the default time zone, the same one the calendar uses.
        return SimpleDateFormat(formatter, Locale.JAPAN).format(target)
    }

    /**
     * Dateオブジェクトから以下の書式で変換する
     * yyyy/MM/dd
     *
     * @param target
     * @return
     */
    fun toFormatYMD(target: Date): String {
        return toFormat(target, "yyyy/MM/dd")
    }

    /**
     * Dateオブジェクトから以下の書式で変換する
     * yyyyMMdd
     *
     * @param target
     * @return
     */
    fun toFormatYMDstr(target: Date): String {
        return toFormat(target, "yyyyMMdd")
    }

    /**
     * DateオブジェクトからM月d日（曜日）をこの書式で変換する
     *
     * @return
     */
    fun toJA_MDE(): String {
        // Uses full-width parentheses, for example "3月5日（火）".
        return this.toFormat("M月d日") + "（" + this.weekdayJapaneseShortVersion + "）"
    }

    /**
     * DateオブジェクトからyyyyMM表示形式する形式で変換する
     *
     * @return
     */
    fun toJA_YM(): String {
        // The month is not zero-padded, so March gives "3月".
        return this.toFormat("yyyy年/M月")
    }

    /**
     * Date型からyyyy/MM/dd形式の文字列に変換して、再度Date型に変換する
     *
     * @return
     * @throws Exception
     */
    fun toDateYMD(date: Date): Date {
        // Round-tripping through yyyy/MM/dd drops the time of day and returns local midnight.
        val yyyyMMdd = this.toFormatYMD(date)
        // 指定した日付に変換する
        return SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).parse(yyyyMMdd)
    }

    /**
     * 年月日の比較
     *
     * @param date
     * @return
     */
    fun assertEqualYMD(date: Date): Boolean {
        val yyyyMMdd = this.toFormatYMD(this.calendar.time)
        return yyyyMMdd == this.toFormatYMD(date)
    }

    /**
     * 1.年月日（時分秒抜き）を比較して2.前者が真の場合はtrueを返却する それ以外の場合は不一致の結果なのでfalseを返却する
     *
     * @param date 比較対象のDate
     * @return 状態 true:前, false:それ以外
     * @throws Exception 何らかの例外
     */
    fun assertBeforeYMD(date: Date): Boolean {
        var date = date
        // 比較対象の日付（年月日）をCalendarに設定して、カレンダーオブジェクトで比較して結果を返却
        val baseCalendar = this.toCalendar(this.toDateYMD(this.calendar.time))
        date = this.toDateYMD(date)
        // Only the dates are compared, so two times on the same day give false.
        return baseCalendar.before(this.toCalendar(date))
    }

    /**
     * 年月日の差引日付算出
     *
     * @param date
     * @return
     */
    fun dayOfDiff(date: Date): Int {
        val d2 = this.toDateYMD(date)

        //比較対象の日付(時分秒抜き)をミリ秒で算出する
        val lDiff = this.toDateYMD(this.calendar.time).time - d2.time

        // 1日に対するミリ秒を算出（24h:60m:60s * 1000ミリ秒）
        val loneDayMilliSecond = (24 * 60 * 60 * 1000).toLong()

        // 何日分差があるのかを算出
        // 変数がlong型なので、小数点以下は切り捨てされる
        val recDaysCount = (if (lDiff <= 0) lDiff * -1 else lDiff) / loneDayMilliSecond
        // Both dates are cut to midnight first, so this counts calendar days: 23:00 to 01:00 the
        // next day gives 1.
        return recDaysCount.toInt()
    }

    /**
     * 月の差引日付算出 年と月まで同じ場合は0を返却
     *
     * @param calendar
     * @return
     */
    fun monthOfDiff(calendar: Calendar): Int {

        val large: Calendar
        val small: Calendar

        // 比較するのに必要な情報は年月日のみを対象とする、時分秒をクリアする
        val lDiff = this.calendar.timeInMillis - calendar.timeInMillis
        // When lDiff is 0, this.calendar becomes small and large alike, so the result is 0.
        small = if (lDiff > 0) calendar else this.calendar
        large = if (lDiff > 0) this.calendar else calendar

        // より小さい方の日付をカレンダーオブジェクトに設定
        val computeSmall = Calendar.getInstance()
        computeSmall.time = small.time
        // 比較に必要な最小の情報を抽出する(年月日)
        computeSmall.clear(Calendar.MINUTE)
        computeSmall.clear(Calendar.SECOND)
        computeSmall.clear(Calendar.MILLISECOND)
        // Together with the clears above, this moves the time to midnight of the 1st, so only
        // the year and month decide the loop.
        computeSmall.set(Calendar.HOUR_OF_DAY, 0)
        computeSmall.set(Calendar.DAY_OF_MONTH, 1)

        // より大きい方の日付をカレンダーオブジェクトに設定
        val computeLarge = Calendar.getInstance()
        computeLarge.time = large.time
        // 比較に必要な最小の情報を抽出する(年月日)
        computeLarge.clear(Calendar.MINUTE)
        computeLarge.clear(Calendar.SECOND)
        computeLarge.clear(Calendar.MILLISECOND)
        computeLarge.set(Calendar.HOUR_OF_DAY, 0)
        computeLarge.set(Calendar.DAY_OF_MONTH, 1)

        // 小さい日付に対して1ヶ月ずつ加算処理を行い近似値を算出する
        var addMonthCount = 0
        // The loop counts months added until small is no longer before large. Both start on the
        // 1st, so this is the difference of year and month: from the 15th to the 10th two months
        // later gives 2, a gap inside one month gives 0, and the 31st to the 1st of the next
        // month gives 1.
        while (computeSmall.before(computeLarge)) // 1ヶ月追加する
        {
            computeSmall.add(Calendar.MONTH, 1)
            // 加算回数を+1する
            addMonthCount++
        }
        return addMonthCount
    }

}
