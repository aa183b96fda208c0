/*
 * Gathers app-wide helpers that read and change shared state held on CustomApplication.instance,
 * including its caches, session data, processing flag and last-operation time. Error lookups
 * depend on a cache that the companion's initApiErrorControlInfo fills from a bundled CSV, so that
 * must run before getApiErrorControlInfo is called. System-info values are loaded from the
 * database once and then served from an application cache, and the time-rounding helpers build on
 * them. Many methods report their outcome by throwing InterruptionException,
 * InterruptionDialogDisplayException or SystemErrorTransitionException, which callers are expected
 * to catch, rather than by returning a value. The TextView sizing helpers read measured view
 * sizes, so they only give useful results once layout has run.
 */
package jp.co.lorsanor.ekinet.util

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.net.eki.app.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.security.MessageDigest
import java.util.Calendar
import jp.co.lorsanor.ekinet.accessor.db.MRoutesAccessor
import jp.co.lorsanor.ekinet.accessor.db.MSystemInfosAccessor
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.LoginActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.exception.InterruptionDialogDisplayException
import jp.co.lorsanor.ekinet.custom.exception.InterruptionException
import jp.co.lorsanor.ekinet.custom.exception.SystemErrorTransitionException
import jp.co.lorsanor.ekinet.entity.MSystemInfos
import jp.co.lorsanor.ekinet.util.poc.DateUtility
import kotlin.math.abs
import org.apache.commons.csv.CSVFormat

/**
 * Application specific utility class
 */
class EkiNetUtil {
    /**
     * Each EkiNetUtil instance creates its own helper and accessor objects, while every cache it
     * uses lives on CustomApplication.instance and is shared across instances.
     */
    private val dateUtil = DateUtil()

    private val messageUtil = MessageUtil()

    private val mSystemInfosAccessor = MSystemInfosAccessor()

    private val mRoutesAccessor = MRoutesAccessor()

    /**
     * params:
     * roundDownBoardingTime: Rounding Time
     * currentCal: Calendar.Date
     *
     */
    fun roundDownMinutes(roundDownBoardingTime: Int, currentCal: Calendar): DateUtility {
        // 指定された時間へ切り捨て
        val mod = currentCal.get(Calendar.MINUTE) % roundDownBoardingTime
        // The calendar passed in is changed in place, and seconds are left as they are. For
        // example, 0:37 with a unit of 5 gives mod 2 and becomes 0:35, while 0:35 stays unchanged.
        // A unit of 0 makes the remainder throw ArithmeticException.
        if (mod != 0) {
            currentCal.add(Calendar.MINUTE, -mod)
        }
        return DateUtility(currentCal.time)
    }

    /**
     * 系統情報マスタから「乗車可能時間切り上げ」と「降車時刻案内画面表示時刻」を取得し、
     * 端末日時に加算した上で切り上げた日時を算出する
     *
     * 以下の処理を行う
     * （１） 切り上げ単位を取得する
     *          SPAP.J.TicketLess.RoundUpBoardingTime = 5 を取得
     * （２） 降車時刻案内画面表示時刻を取得する
     *          SP.J.Ticketless.DateTime.ScreenDispTimeAddMinute = 40 を取得
     * （３） 端末日時を取得する
     *          今日 0:35 を取得
     * （４） 降車時刻案内画面表示時刻を足し算する
     *          今日 1:15 となる
     * （５） 指定された時間へ切り上げる
     *          （４）の時刻を次の5の倍数に切り上げ
     *          今日 1:20
     *
     * @return 時間へ切り上げた時の DateUtility オブジェクト
     */
    fun roundUpMinutes(): DateUtility {
        // Both values go through getSystemInfos, so a missing row throws IllegalArgumentException
        // and a non-numeric value throws NumberFormatException from toInt().
        val roundUpBoardingTime = this.getSystemInfos("SPAP.J.TicketLess.RoundUpBoardingTime").toInt()
        val minutesToAdd = this.getSystemInfos("SP.J.Ticketless.DateTime.ScreenDispTimeAddMinute").toInt()

        val calendar = Calendar.getInstance()
        calendar.time = dateUtil.getTerminalDate()
        // Hands off to the three-argument overload, which changes this fresh calendar in place.
        return roundUpMinutes(roundUpBoardingTime, minutesToAdd, calendar)
    }

    /**
     * 乗車可能時間を切り上げた時のDateオブジェクトを取得する。
     *
     * 現在の端末日時が0:36・切り上げ単位が5の場合は、0:40となる。
     * 切り上げ単位で割り切れる場合も次の単位へ切り上げる（0:40の場合は0:45）。
     *
     * params:
     * roundUpBoardingTime: 切り上げ単位
     * minutesToAdd: 降車時刻案内画面表示時刻(任意)
     * currentCal: 基準日時
     * @return 時間へ切り上げた時の DateUtility オブジェクト
     *
     */
    fun roundUpMinutes(roundUpBoardingTime: Int, minutesToAdd: Int, currentCal: Calendar): DateUtility {
        // 60分以上の場合に時間へ変更
        currentCal.add(Calendar.MINUTE, minutesToAdd)

        // mod is the whole minute field, not a remainder, so the step below adds (mod / unit + 1)
        // * unit - mod. For minute 37 and unit 5 that is 8 * 5 - 37 = 3, giving :40. For minute 40
        // it is 9 * 5 - 40 = 5, giving :45. Calendar.add carries into the next hour, so minute 58
        // with unit 5 adds 2 and lands on :00 of the following hour.
        val mod = currentCal.get(Calendar.MINUTE)
        currentCal.add(Calendar.MINUTE, (mod / roundUpBoardingTime  + 1) * roundUpBoardingTime - mod)

        return DateUtility(currentCal.time)
    }

    /**
     * MRoutesを列車名称から取得するメソッド
     *
     * @param trainName 列車名称
     * @return Pair<系統名称, 車種名称>
     */
    fun getRouteNameTicketless(trainName: String): Pair<String, String> {
        // Delegates with the ticketless ticket type; the lookup throws IllegalArgumentException
        // when no route matches.
        return this.getRouteName(trainName, Const.TicketType.TICKET_LESS)
    }

    /**
     * MRoutesを車種名称から取得するメソッド
     *
     * @param categoryName 車種名称
     * @return 車種コード
     */
    fun getCategoryCodeTicketless(categoryName: String): String {
        // Unlike the route-name lookup, this one returns an empty string rather than throwing when
        // nothing matches.
        return this.getCategoryCode(categoryName, Const.TicketType.TICKET_LESS)
    }

    /**
     * 端末日時と最終操作日時を比較して、認証のステータスを判定する。
     * タイムアウトの場合はダイアログを表示し、セッション情報を削除してログイン画面へ遷移する。
     */
    fun checkAuthStatus(): String{
        // Both times are cut to whole seconds so they can be compared with the timeout resource,
        // which toInt() parses as a count of seconds.
        val terminalDate = dateUtil.getTerminalDate().time / 1000
        val lastOpeDate = CustomApplication.instance.lastOpeDate.time / 1000

        val context = CustomApplication.instance.applicationContext
        val timeout = context.getString(R.string.check_auth_status_timeout).toInt()

        // The check is strictly greater than. With a last operation at 1000 s, a terminal time of
        // 2900 s and a timeout of 1800, the gap of 1900 throws, while a gap of exactly 1800
        // passes.
        if((terminalDate - lastOpeDate) > timeout){
            val message = messageUtil.getClientMessage("JS7498")
            // The lambda runs after the dialog is handled. It clears the session through clear()
            // instead of clearLoginExclusive(), then opens LoginActivity from whichever activity
            // is in front.
            throw InterruptionDialogDisplayException(message) {
                deleteAllSessionInfo(false)
                val frontActivity = BaseActivity.frontActivity
                frontActivity.startActivityNoAnim(frontActivity, LoginActivity::class.java)
            }
        }
        // Reaching this point means the session is still within the timeout; the empty string
        // carries no further status.
        return ""
    }

    /**
     * アプリのバージョンをチェックする。
     * @param requiredVersion 必須バージョン
     * @param latestVersion 最新バージョン
     * @return 0=強制アップデートなし、1=強制アップデートあり（スキップ可能）、2=強制アップデートあり（スキップ不可能）
     */
    fun checkAplVersion(requiredVersion: String, latestVersion: String): String {
        // The running app's version is the fixed string here, and the API versions are compared
        // against it.
        val aplVersion = "1.0.0"

        //TODO:APIから取得された各バージョンとこのアプリのバージョンとのを比較を行う処理を入れる
        if (this.compareVersion(aplVersion, requiredVersion) < 0) {
            // The required version is checked first, so "2" wins over "1". With required "1.1.0"
            // the result is "2" whatever the latest version is.
            return "2"
        } else if (this.compareVersion(aplVersion, latestVersion) < 0) {
            return "1"
        }

        return "0"
    }

    /**
     * アプリのバージョンを比較する処理
     * @param v1 比較バージョン1
     * @param v2 比較バージョン2
     * 大小比較に使うのでコンポーネントの数は一致させる
     */
    private fun compareVersion(v1: String, v2: String) : Int{
        val v1Split = v1.split(".") // バージョン1を分割
        val v2Split = v2.split(".") // バージョン2を分割

        // バージョンのコンポーネントが一致しない場合は文字列比較を行う
        if (v1Split.size != v2Split.size)
            // When the number of components differs, the versions are compared as plain strings.
            // For example, "1.0.0" against "1.10" compares '0' with '1' and gives a negative
            // result.
            return v1.compareTo(v2)

        // バージョン1と2をzip() 関数でペアにする。各バージョンの要素の差分を求める
        for (value in v1Split.zip(v2Split)
            .map {it.first.toInt() - it.second.toInt()}) {
            // Components are compared left to right as integers, and the first difference decides.
            // "1.2.0" against "1.10.0" gives 2 - 10 = -8, so the result is -1. A component that is
            // not numeric throws NumberFormatException.
            if(value > 0)
                return 1
            else if(value < 0)
                return -1
        }
        return 0
    }

    /**
     * マスタデータのバージョン情報のチェックを行う。
     */
    fun checkMasterVersion(version: String): Boolean {
        val context = CustomApplication.instance.applicationContext
        // Reads the same preferences file name that the front activity's editSharedPreferences is
        // expected to write.
        val sp = context.getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE)

        return if (sp.getString(Const.SharedKey.MASTER_DATA_VERSION, "") == version) {
            true
        } else {
            // 端末に保存されているマスタバージョンと違う場合は書き換え
            BaseActivity.frontActivity.editSharedPreferences(Const.SharedKey.MASTER_DATA_VERSION, version)
            false
        }
    }

    /**
     * 固定のリクエスタIDとセッション情報をあわせた文字列のハッシュ値を生成します。
     * （セッション情報がnullの場合は固定のリクエスタIDのみを用います。）
     * @return "requesterId=<SHA-256ハッシュの16進表記>"
     */
    fun createRequesterIdParam(): String {
            // The hashed input is the fixed requester ID resource, followed by the session ID when
            // one exists.
            var hashOrg = CustomApplication.instance.applicationContext.getString(R.string.fixRequesterId)
            val sessionId = CustomApplication.instance.sessionId
            if (sessionId != null) {
                hashOrg += sessionId
            }
            // Kotlin's toByteArray() encodes as UTF-8, and SHA-256 always produces 32 bytes, so
            // the result below is 64 uppercase hex characters.
            val bytes = MessageDigest.getInstance("SHA-256").digest(hashOrg.toByteArray())
            val result = StringBuilder(bytes.size * 2)
            bytes.forEach {
                val i = it.toInt()
                // Byte.toInt() sign-extends, so the mask keeps only the high nibble. For byte -1,
                // i is -1, i shr 4 is -1, and the mask turns that into 15, which gives 'F'.
                result.append("0123456789ABCDEF"[i shr 4 and 0x0f])
                result.append("0123456789ABCDEF"[i and 0x0f])
            }
            return "$REQUESTER_PARAM_KEY=$result"
    }

    /**
     * Control information about API monitoring.
     */
    class ApiErrorControlInfo(
        /** 誰向けのエラーか */
        val targetDisplay: TargetDisplay,

        /** エラーメッセージの表示方法 */
        val displayMethod: DisplayMethod?
    ) : Serializable

    /** TargetDisplay Enum */
    enum class TargetDisplay {
        /**
         * Matched against CSV column 3 by exact, case-sensitive name.
         */
        SELF,       // 自分向けのエラー
        ERROR;      // エラー画面向けのエラー

        /**
         * The lookups below compare toString() with the input exactly, so "self" or " SELF"
         * throws.
         */
        companion object {
            /** String to enum class.
             *  String convert to enum class.
             *
             *  >>> EkiNetUtil.TargetDisplay.getTargetDisplay("SELF")
             *  EkiNetUtil.TargetDisplay.SELF
             *
             *  String can not convert to enum class, case throw IllegalArgumentException.
             *
             *  >>> EkiNetUtil.TargetDisplay.getTargetDisplay("")
             *  IllegalArgumentException: String can not be converted to enum class.
             */
            fun getTargetDisplay(str: String): TargetDisplay {
                // Scans every constant in declaration order and returns on the first exact name
                // match.
                TargetDisplay.values().forEach {
                    if (str == it.toString()) {
                        return it
                    }
                }
                throw IllegalArgumentException("String:$str can not be converted to enum class.")
            }
        }
    }

    /** DisplayMethod Enum */
    enum class DisplayMethod {
        /**
         * Matched against CSV column 4. An empty column maps to null rather than to one of these
         * constants.
         */
        DIALOG,     // ダイアログで表示
        TOAST,      // Toastで表示
        CONFIRM_DIALOG; // 特殊なダイアログで表示

        companion object {
            /** String to enum class.
             *  String convert to enum class.
             *
             *  >>> EkiNetUtil.DisplayMethod.getDisplayMethod("DIALOG")
             *  EkiNetUtil.DisplayMethod.DIALOG
             *
             *  String is empty, case return null.
             *
             *  >>> EkiNetUtil.DisplayMethod.getDisplayMethod("")
             *  null
             *
             *  String can not convert to enum class, case throw IllegalArgumentException.
             */
            fun getDisplayMethod(str: String): DisplayMethod? {
                // An empty string is allowed here, unlike in getTargetDisplay, and yields a null
                // display method.
                if (str.isEmpty()) {
                    return null
                }
                DisplayMethod.values().forEach {
                    if (str == it.toString()) {
                        return it
                    }
                }
                throw IllegalArgumentException("String:$str can not be converted to enum class.")
            }
        }
    }

    /**
     * 文字列のエラー制御情報を取得する。
     * @param interfaceId クライアント・サーバー間で取り交わした API ID
     * @param retCode 戻りコード
     * @param msgId メッセージID
     * @param errCode エラーコード
     * @return Pair<ボタンイベント, エラーメッセージ>
     */
    fun getApiErrorControlInfo(interfaceId: String, retCode: String, msgId: String, errCode: String): Pair<Boolean, String> {
        // The key joins interfaceId, retCode and msgId with colons, the same way
        // initApiErrorControlInfo builds it from CSV columns 0 to 2. If that initialization has
        // not run, the cache is empty and this method throws.
        var apiErrorControlInfo = CustomApplication.instance.apiErrorControlInfoCache[
            interfaceId + ":" + retCode + ":" + msgId]

        // 該当するmsgIdがない場合は共通のもの(ANS)を探す。
        if (apiErrorControlInfo == null) {
            // As a fallback, the msgId part is replaced with the shared ANS entry. For example,
            // "A01:E100:M1" falls back to "A01:E100:ANS".
            apiErrorControlInfo = CustomApplication.instance.apiErrorControlInfoCache[
                interfaceId + ":" + retCode + ":ANS"]
            if (apiErrorControlInfo == null) {
                throw IllegalArgumentException(
                    "no combination of interfaceId($interfaceId) and retCode($retCode), msgId($msgId) in the CSV file")
            }
        }
        // The message is fetched before any branch, because every exit path below carries it.
        val errorMessage = messageUtil.getServerMessage(msgId, errCode)

        // 再ログインで対応する
        if (retCode == "E001" || retCode == "E003") {
            // This check runs only after the cache lookup, so E001 and E003 still need a matching
            // CSV row before the session is cleared.
            deleteAllSessionInfo(false)
            throw SystemErrorTransitionException(errorMessage)
        }

        // エラー画面へ遷移する
        if (apiErrorControlInfo.targetDisplay == TargetDisplay.ERROR) {
            // An ERROR target always goes to the error screen, whatever the display method is.
            throw SystemErrorTransitionException(errorMessage)
        }
        // Only DIALOG and TOAST throw here. CONFIRM_DIALOG and a null display method fall through
        // and return normally.
        when (apiErrorControlInfo.displayMethod) {
            DisplayMethod.DIALOG -> {
                throw InterruptionDialogDisplayException(errorMessage)
            }
            DisplayMethod.TOAST -> {
                val activity = BaseActivity.frontActivity
                // The toast is shown before the throw, so the message is visible even though the
                // caller's flow is cut short.
                activity.showToast(errorMessage, true)
                throw InterruptionException()
            }
            else -> {}
        }

        // InterruptionExceptionまたはSystemErrorTransitionExceptionの場合はこの行は実行されないので、
        // 処理中フラグはfalseに戻さない。
        CustomApplication.instance.isProcessing = false

        // The caller receives true together with the message and is expected to show it itself,
        // for example as a confirmation dialog.
        return Pair(true, errorMessage)
    }

    /**
     * セッション含む情報をクリアするメソッド (画面遷移なし)
     * @param isLoginExclusive trueの場合はclearLoginExclusive()、falseの場合はclear()でクリアする
     */
    fun deleteAllSessionInfo(isLoginExclusive: Boolean = true) {
        // The default is true, but the callers in this class pass false and get a full clear().
        if (isLoginExclusive) {
            CustomApplication.instance.clearLoginExclusive()
        } else {
            CustomApplication.instance.clear()
        }
    }

    /**
     * MSystemInfosから文字列を取得するメソッド
     * キャッシュが存在する場合はキャッシュから取得
     *
     * @param name System Info名称
     * @return valueの値をそのまま文字列として
     */
    fun getSystemInfos(name: String): String {

        // Only a cache miss goes to the database. Once a name is cached, this class never reads it
        // from the database again.
        if (!CustomApplication.instance.systemInfosCache.containsKey(name)) {
            val obj = MSystemInfos()
            obj.systemInfoName = name // プライマリーキー
            // Looks the row up by primary key. A missing row and a row with a null value both end
            // in IllegalArgumentException, and nothing is cached for them.
            val info: MSystemInfos? = mSystemInfosAccessor.selectById(obj)
            val value = info?.value

            if (value == null) {
                throw IllegalArgumentException("Not Exists. name:$name")
            } else {
                CustomApplication.instance.systemInfosCache[name] = value // キャッシュに突っ込む
                return value
            }
        } else {
            return CustomApplication.instance.systemInfosCache[name]
                ?: throw NullPointerException()
        }
    }

    /**
     * 乗車開始駅名と降車駅名の間をハイフンでつなぐメソッド
     * @param departureStationName 乗車駅
     * @param arrivalStationName 降車駅
     * @return "${departureStationName}-${arrivalStationName}"
     */
    fun convertHyphenBetweenStation(departureStationName: String, arrivalStationName: String): String {
        // No trimming or null handling is done, so empty names still produce the hyphen.
        return "$departureStationName-$arrivalStationName"
    }

    /**
     * 金額に3桁ごとのカンマを挿入する関数
     */
    fun convertNumberToStringWithComma(num: Number): String {
        // "%,d" inserts grouping separators from the default locale, for example 1234567 becomes
        // "1,234,567". The %d conversion accepts only integral types, so passing a Double throws
        // IllegalFormatConversionException.
        return String.format("%,d", num)
    }

    /**
     * String から クレジットカード種類名へ
     *
     * @param cardClass クレジットカード種類
     * @return クレジットカード種類名(ex.viewカード)
     */
    fun getCardClassDisplayString(cardClass: String): String {
        // Both VIEW card classes map to the same display string, and any code not listed throws
        // IllegalArgumentException.
        return when (cardClass) {
            Const.CardClass.VIEW_VIEWSUICA.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_view)
            Const.CardClass.VIEW_CORPORATE.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_view)
            Const.CardClass.JCB.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_jcb)
            Const.CardClass.VISA.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_visa)
            Const.CardClass.MASTER.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_master)
            Const.CardClass.AMEX.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_amex)
            Const.CardClass.DINERS.value -> CustomApplication.instance
                .applicationContext.getString(R.string.common_card_class_diners)
            else -> throw IllegalArgumentException("Not Exists. cardClass:$cardClass")
        }
    }

    /**
     * 車種・禁煙を変換して返す。
     *
     * @param equipmentType 車種
     * @param nonSmoking 禁煙
     * @return 車種・禁煙の文字列表記
     */
    fun createSeatType(equipmentType: Int, nonSmoking: Int): String {
        // (自由席/指定席/グリーン車/グランクラス) ／ (禁煙/喫煙)
        // 例：自由席／喫煙車
        return when (equipmentType) {
            // An equipment type that is not one of these four falls to the unknown label instead
            // of throwing.
            Const.EquipmentType.UNRESERVED.value -> CustomApplication.instance.applicationContext.getString(R.string.common_free_train)
            Const.EquipmentType.RESERVED.value -> CustomApplication.instance.applicationContext.getString(R.string.common_normal_train)
            Const.EquipmentType.GREEN.value -> CustomApplication.instance.applicationContext.getString(R.string.common_green_train)
            Const.EquipmentType.GLAND_CLASS.value -> CustomApplication.instance.applicationContext.getString(R.string.common_gran_train)
            else -> {
                CustomApplication.instance.applicationContext.getString(R.string.common_unknown_train)
            }
        } +
                "／" +
                if (nonSmoking == Const.NonSmoking.NON_SMOKING.value) {
                    // Only the exact non-smoking constant gives the no-smoking label; every other
                    // value is shown as smoking.
                    CustomApplication.instance.applicationContext.getString(R.string.common_no_smoking_train)
                } else {
                    CustomApplication.instance.applicationContext.getString(R.string.common_smoking_train)
                }
    }

    /**
     * MRoutesテーブルから系統・車種名を取得する。
     *
     * @param ticketType パスの種類 (eTicketTrainNameは系統名+車種名の組み合わせ)。
     * @return Pair<系統名, 車種名>
     */
    private fun getRouteName(trainName: String, ticketType: Const.TicketType): Pair<String, String> {
        // The condition map keys are column names passed to the accessor, and the final argument
        // limits the query to one row.
        val condition = mapOf(Pair("trainName", trainName), Pair("ticketType", ticketType.value))
        val result = mRoutesAccessor.selectAll(condition, listOf(), 1)
        if (result.isEmpty()) {
            throw IllegalArgumentException("Not Exists. trainName:$trainName")
        } else {
            val record = result[0]
            // Only the first row is used. A null group name becomes an empty string, while the
            // category name is passed through as it is.
            return Pair(record.groupName ?: "", record.categoryName)
        }
    }

    /**
     * MRoutesテーブルから車種コードを取得する。
     *
     * @param categoryName 車種名称
     * @param ticketType パスの種類
     * @return 車種コード (該当なしの場合は空文字)
     */
    private fun getCategoryCode(categoryName: String, ticketType: Const.TicketType): String {
        // Same single-row query as getRouteName, but keyed by category name.
        val condition = mapOf(Pair("categoryName", categoryName), Pair("ticketType", ticketType.value))
        val result = mRoutesAccessor.selectAll(condition, listOf(), 1)
        if (result.isEmpty()) {
            return ""
        } else {
            val record = result[0]
            return  record.categoryCode
        }
    }

    /**
     * テキストサイズの調整を実施
     * @param context コンテキスト
     * @param textView 対象テキストビュー
     * @param defaultSizeSp 初期サイズ(sp)
     * @param firstLineSpecialStationNameTextSizeSp 特殊駅名の一列目文字サイズ
     * @param secondLineSpecialStationNameTextSizeSp 特殊駅名の二列目文字サイズ
     */
    fun adjustStationNameSize(context: Context, textView: TextView, defaultSizeSp: Int, firstLineSpecialStationNameTextSizeSp: Int, secondLineSpecialStationNameTextSizeSp: Int){
        // 特殊駅名を2行表記にしなかった場合のみ、横幅に合わせてサイズを調整する
        if(!EkiNetUtil().splitStationName(textView.text.toString(), textView, firstLineSpecialStationNameTextSizeSp, secondLineSpecialStationNameTextSizeSp)){
            // This runs only when the name was not split. A split name keeps the explicit per-line
            // sizes set by splitStationName.
            textViewResizeWithSP(context, textView, defaultSizeSp)
        }
    }

    /**
     * テキストサイズ可変
     *
     * 自動で調整
     * 横幅調整
     * 文字サイズのデフォルトをspで受け取るver
     * @param context コンテキスト
     * @param textView 対象テキストビュー
     * @param defaultSizeSp デフォルトサイズ(文字サイズ)
     */
    fun textViewResizeWithSP(context: Context, textView: TextView, defaultSizeSp: Int) {
        // Converts the sp default to pixels, since textViewResize works in pixels with a fixed 12
        // px minimum. For example, 16 sp at a scaledDensity of 3 starts at 48 px.
        textViewResize(context, textView, 12f, defaultSizeSp * context.resources.displayMetrics.scaledDensity)
    }

    /**
     * テキストサイズ可変
     *
     * 自動で調整（縮小のみ）
     * 文字サイズのデフォルトをpxで受け取るver
     * @param context コンテキスト
     * @param textView 対象テキストビュー
     * @param minSize 最小サイズ(px)
     * @param defaultTextSize デフォルトサイズ(px)
     */
    fun textViewResize(context: Context, textView: TextView, minSize: Float = 12f, defaultTextSize: Float = 16f) {
        // The view's current height and width are read, so the view must already be laid out.
        // Before layout both are 0, nothing fits, and the size drops to minSize.
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        val viewHeight = textView.height
        val viewWidth = textView.width
        var currentTextSize = defaultTextSize
        var textWidth: Float

        val paint = Paint()
        //viewHeightより、textsizeが大きければ-1
        while(true){
            paint.textSize = currentTextSize
            val fontMetrics = paint.fontMetrics
            // The height used runs from the font's top to its descent, and the width includes
            // horizontal padding.
            val textHeight = abs(fontMetrics.top) + abs(fontMetrics.descent)
            textWidth =  paint.measureText(textView.text.toString()) + (textView.paddingStart + textView.paddingEnd)

            //縮小のみの場合
            if(viewHeight >= textHeight && viewWidth >= textWidth){
                break
            }else if (minSize < currentTextSize){
                // The size shrinks 1 px per pass. For example, starting at 48 px with text that
                // first fits at 40 px, the loop stops at 40.
                currentTextSize -= 1f
            }else{
                // Clamps to minSize, which raises the size when defaultTextSize starts below it.
                currentTextSize = minSize
                break
            }
        }

        // The TextView.textSize setter takes sp, so pixels are divided back. For example, 40 px /
        // 3 is about 13.33 sp.
        textView.textSize = currentTextSize / scaledDensity

        LogUtil.debug(
            "textSize=$currentTextSize" +
            ",textWidth=$textWidth" +
            ",viewWidth=$viewWidth" +
            ",text=${textView.text}"
        )
    }

    /**
     * 「空港第２ビル」で始まる駅名を「空港第２ビル」と残りの2行表記にするメソッド
     * Trueが帰ると文字サイズ変更の延長処理もいらないということになる
     * @param stationName 変換前の文字列
     * @param textView TextView
     * @param firstLineTextSizeSP 一列目文字サイズ
     * @param secondLineTextSizeSP 二列目文字サイズ
     */
    fun splitStationName(stationName: String, textView: TextView, firstLineTextSizeSP: Int, secondLineTextSizeSP: Int): Boolean{
        // Only names that start with the fixed six-character prefix are split; any other name is
        // left untouched and returns false.
        val res = if(stationName.startsWith("空港第２ビル")){
            // Index 6 is the first character after the prefix.
            val secondString = stationName.substring(6)
            val spannableString = SpannableString("空港第２ビル\n$secondString")

            // 一列目のテキストサイズを変更
            val firstLineSpan = AbsoluteSizeSpan(firstLineTextSizeSP, true)
            // The range 0 to 7 covers the prefix and the inserted newline. Passing true to
            // AbsoluteSizeSpan makes the sizes density-independent pixels rather than raw pixels.
            spannableString.setSpan(firstLineSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 二列目のテキストサイズを変更
            val secondLineSpan = AbsoluteSizeSpan(secondLineTextSizeSP, true)
            // The second span runs from 7 to the end. For example, a three-character remainder
            // gives a total length of 10, so the span covers 7 to 10.
            spannableString.setSpan(secondLineSpan, 7, "空港第２ビル\n$secondString".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            textView.text = spannableString
            true
        }else{
            false
        }

        return res
    }



    /**
     * テキストサイズ可変
     *
     * 自動で調整
     * 縦幅調整
     * @param context コンテキスト
     * @param textView 対象テキストビュー
     * @param linesLimit 最大行数
     */
    fun textViewResizeLines(context: Context, textView: TextView, linesLimit: Int){
        // The listener fires after each layout pass. Every reduction in text size triggers another
        // layout, so it keeps shrinking one step at a time until the text fits.
        textView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Overflow means the lines need more height than the view has, for example 3 lines
                // at 40 px each in a 100 px view.
                val isOverFlow = ( textView.height < textView.lineCount * textView.lineHeight )
                // The view is hidden while it is being resized, so intermediate sizes are never
                // shown.
                textView.visibility = View.INVISIBLE
                if (textView.lineCount > linesLimit || isOverFlow) {
                    val textSizePx = textView.textSize
                    // textSize is set in sp, so the pixels are divided by the scaled density.
                    var textSize: Float = textSizePx / context.resources.displayMetrics.scaledDensity
                    val p = Paint()
                    p.textSize = textSize
                    // The sp size drops by 1 per pass, for example from 18 to 17, and is applied
                    // to the view on the next line.
                    p.textSize = --textSize
                    textView.textSize = textSize
                } else {
                    textView.visibility = View.VISIBLE
                    // Once the text fits, the view is shown again and the listener removes itself,
                    // so later layout passes leave the size alone.
                    textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }


    /**
     * 16進数に変換
     */
    fun toHexStr(str: String): String {
        if(str.isEmpty()){
            return ""
        }
        var res = ""
        // Encodes as UTF-8 and writes each byte as two lowercase hex digits. Formatter adds 256 to
        // negative bytes, so byte -1 becomes "ff", and "A" becomes "41". This differs from the
        // uppercase output of createRequesterIdParam.
        for (b in str.toByteArray()){
            res += String.format("%02x", b)
        }
        return res
    }

    /**
     * ApiErrorControlInfoCache用 companion object
     */
    companion object {
        /** File name defining error control information. */
        private const val CSV_FILE_PATH = "interface/errorControlInfo.csv"

        /** requesterIdパラメータのキー */
        const val REQUESTER_PARAM_KEY = "requesterId"

        /**
         * Initialize ApiErrorControlInfoCache variables.
         *
         */
        fun initApiErrorControlInfo() {

            // If the variable is already set, it will return.
            if (!CustomApplication.instance.apiErrorControlInfoCache.isEmpty()) {
                // The early return makes repeated calls cheap, and the cache is loaded only once
                // per process.
                return
            }

            // Read the CSV file defining error control information.
            val context = CustomApplication.instance.applicationContext
            // The path is relative to the app's assets folder.
            val inputStream = context.assets.open(CSV_FILE_PATH)
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Blank lines are skipped and spaces around each field are trimmed, so " SELF " still
            // matches SELF.
            val csvParser = CSVFormat.EXCEL
                .withIgnoreEmptyLines(true)
                .withIgnoreSurroundingSpaces(true)
                .parse(reader)

            // Check for duplicate keys.
            for (record in csvParser.use { it.records }) {
                // Columns 0 to 2 form the lookup key in the same format that
                // getApiErrorControlInfo builds. use closes the parser after all records are read
                // into a list.
                val key: String = record.get(0) + ":" + record.get(1) + ":" + record.get(2) //interfaceId:retCode:msgId
                // A repeated interfaceId, retCode and msgId combination throws IOException instead
                // of overwriting the earlier row.
                if (CustomApplication.instance.apiErrorControlInfoCache.containsKey(key)) {
                    throw IOException(
                        "Duplicate key exists in the CSV file. interfaceId:" +
                            record.get(0) + ", retCode:" + record.get(1) + ", msgId:" + record.get(2))
                }

                // Add control information.
                CustomApplication.instance.apiErrorControlInfoCache[key] =
                    ApiErrorControlInfo(
                        TargetDisplay.getTargetDisplay(record.get(3)),
                        DisplayMethod.getDisplayMethod(record.get(4))
                    )
            }
        }
    }
}
