/*
 * Fetches a ticketless user's future and past bookings page by page and flattens each response
 * into print rows, with a header row before each new year and month. All state lives in the bean
 * at CustomApplication.instance.temporaryHold.bookingListBean. That bean holds the accumulated
 * rows read by futureBookingList and pastBookingList, plus the paging cursor (the last row's
 * departure datetime and the booking numbers already loaded) that the next request sends back.
 * init resets the bean and then requests future bookings followed by past bookings.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.BookingListTicketLessView
import jp.co.lorsanor.ekinet.bean.view.BookingListPrintBean
import jp.co.lorsanor.ekinet.bean.view.BookingListTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.BookingListRequestBean
import jp.co.lorsanor.ekinet.bean.web.BookingListResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class BookingListTicketLessPresenter(val view: BookingListTicketLessView) {

    private val webAccessor: WebAccessor = WebAccessor()
    private val ekiNetUtil: EkiNetUtil = EkiNetUtil()

    /**
     * 初期化
     */
    fun init() {
        clearModel()
        // Calls are chained: the future request passes isFinish false, and its callback starts the
        // past request with isFinish true, whose callback shows the tabs. If either auth check
        // returns a non-empty result, that request returns early, its callback never runs and
        // showTabLayout is not reached.
        getFutureBookingListInfo({getPastBookingListInfo({ view.showTabLayout() }, EVENT_ID_INIT,true)}, EVENT_ID_INIT, false)
    }

    /**
     * 指定乗車済み（未来）
     */
    val futureBookingList: MutableList<BookingListPrintBean> get() {
        // The getter reads the shared bean on every access, so after clearModel it returns the new
        // bean's list rather than an old reference.
        return CustomApplication.instance.temporaryHold.bookingListBean.futureBookingList
    }

    /**
     * 指定乗車履歴（過去）
     */
    val pastBookingList: MutableList<BookingListPrintBean> get() {
        return CustomApplication.instance.temporaryHold.bookingListBean.pastBookingList
    }

    /**
     * 【マイチケット情報】を取得する 未来
     * @param callback
     */
    fun getFutureBookingListInfo(callback: (List<BookingListPrintBean>) -> Unit, eId: String, isFinish: Boolean = true) {

        //■内部制御１
        //共通関数の「認証状態チェック」を実行する。
        if (ekiNetUtil.checkAuthStatus().isNotEmpty()) return

        //■内部制御２
        //共通関数の「APIアクセス処理」を実行する。
        //(2)リクエスト電文設定
        val bookingListRequestBean = BookingListRequestBean().apply {
            userId = CustomApplication.instance.temporaryHold.userId
            // Paging cursor: the departure datetime of the last future row stored by
            // createPrintData.
            searchDateTime = CustomApplication.instance.temporaryHold.bookingListBean.futureLastDateTime
            // false selects upcoming bookings; the past request sends true.
            searchBeforeReserve = false
            // Booking numbers already loaded are sent with the request alongside the cursor.
            bookNumberList = CustomApplication.instance.temporaryHold.bookingListBean.futureBookingNumberList
            // The page size comes from a system setting; a non-numeric value makes parseInt throw
            // NumberFormatException before any request is sent.
            maxSelectNum =
                Integer.parseInt(ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.rideReservePrintNumber"))
            // init passes EVENT_ID_INIT; EVENT_ID_SCROLL is the other event id defined for this
            // screen.
            eventId = eId
        }

        //(3)本ＩＦの呼出
        webAccessor.bookingList(bookingListRequestBean, { callback(changeResponseToPrintData(it, true)) }, isFinish)
    }

    /**
     * 【マイチケット情報】を取得する 過去
     * @param callback
     */
    fun getPastBookingListInfo(callback: (List<BookingListPrintBean>) -> Unit, eId: String, isFinish: Boolean = true) {

        //■内部制御１
        //共通関数の「認証状態チェック」を実行する。
        if (ekiNetUtil.checkAuthStatus().isNotEmpty()) return

        //■内部制御２
        //共通関数の「APIアクセス処理」を実行する。
        //(2)リクエスト電文設定
        val bookingListRequestBean = BookingListRequestBean().apply {
            userId = CustomApplication.instance.temporaryHold.userId
            searchDateTime = CustomApplication.instance.temporaryHold.bookingListBean.pastLastDateTime
            searchBeforeReserve = true
            bookNumberList = CustomApplication.instance.temporaryHold.bookingListBean.pastBookingNumberList
            maxSelectNum =
                Integer.parseInt(ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.rideHistoryPrintNumber"))
            eventId = eId
        }

        //(3)本ＩＦの呼出
        webAccessor.bookingList(bookingListRequestBean, { callback(changeResponseToPrintData(it, false)) }, isFinish)
    }


    /**
     * 【マイチケット情報】を取得する内部制御
     * @param response
     * @param flg
     */
    private fun changeResponseToPrintData(response: BookingListResponseBean, flg: Boolean): List<BookingListPrintBean> {

        // "0" converts the records; "-1" and "E023" return an empty list silently. Any other code,
        // including null, skips the when and falls through to error control, then also returns an
        // empty list.
        when (response.retCode) {
            //retCodeが正常（0）の場合
            //レスポンスのデータをPrintBeanに変換した値を返す
            "0" -> return createPrintData(response.record, flg)
            //-1やE023が返ってきた場合はエラー表示しない
            //空のリストを返す
            "-1", "E023" -> return emptyList()
        }
        ekiNetUtil.getApiErrorControlInfo(
            EXTERNAL_IF_BOOKING_LIST, response.retCode ?: "",
            response.msgId ?: "", response.errCode ?: ""
        )
        return emptyList()
    }


    /**
     * PrintDataの作成
     * @param resList
     */
    private fun createPrintData(resList: List<BookingListResponseBean.BookingInfo>, flg: Boolean): List<BookingListPrintBean> {
        // Holds only this page's rows, both headers and tickets, and is also what the callback
        // receives.
        val list = mutableListOf<BookingListPrintBean>()
        // Only ticket rows add a booking number here, with null stored as "".
        val bookNumberList = mutableListOf<String>()

        resList.forEach { bookingInfo ->
            var dateList: List<BookingListPrintBean> =
                if (flg) CustomApplication.instance.temporaryHold.bookingListBean.futureBookingList
                else CustomApplication.instance.temporaryHold.bookingListBean.pastBookingList

            // A month header is added only if the stored list has no header for that year and
            // month. Headers added earlier in this call are not checked.
            dateList = dateList.filter { it.headerFlg }.filter { it.year == bookingInfo.year && it.month == bookingInfo.month }
            // すでに追加されている年月は作成しない
            if (dateList.isEmpty()) {
                // A header row carries only year, month and headerFlg, with no day, time or
                // booking number.
                BookingListPrintBean().apply {
                    year = bookingInfo.year
                    month = bookingInfo.month
                    headerFlg = true
                }.let { list.add(it) }
            }
            // 乗車券情報数分作成
            bookingInfo.tickets.forEach{ tickets ->
                val printBean = BookingListPrintBean().apply {
                    year = bookingInfo.year
                    month = bookingInfo.month
                    headerFlg = false
                    day = tickets.day
                    week = tickets.week
                    bookNumber = tickets.bookNumber
                    trainName = tickets.trainName
                    displayTrainName = tickets.displayTrainName
                    ticketStatus = tickets.ticketStatus
                    isTicketing = tickets.isTicketing
                    departureStationName = tickets.departureStationName
                    departureTime = tickets.departureTime
                    arrivalStationName = tickets.arrivalStationName
                    arrivalTime = tickets.arrivalTime
                    isTicketLess = tickets.isTicketLess
                    reserveNumber = tickets.reserveNumber
                    // Only the first seat map entry is kept; an empty list yields null.
                    seatMapInfo = tickets.seatMapInfo.firstOrNull()
                }
                list.add(printBean)
                bookNumberList.add(tickets.bookNumber ?: "")
            }

        }
        // An empty record list leaves the stored lists and cursor untouched, so the next request
        // repeats the same cursor.
        val endData = list.lastOrNull()
        if (endData != null) {
            if (flg) {
                // The cursor is rebuilt from the last row's year, month, day and departure time,
                // with nulls replaced by 0 or "".
                CustomApplication.instance.temporaryHold.bookingListBean.futureLastDateTime =
                    convertDate(endData.year ?: 0, endData.month ?: 0, endData.day ?: 0, endData.departureTime ?: "")
                // Rows are appended, so the getters expose every page loaded so far, and later
                // header checks see these headers.
                CustomApplication.instance.temporaryHold.bookingListBean.futureBookingList.addAll(list)
                CustomApplication.instance.temporaryHold.bookingListBean.futureBookingNumberList.addAll(bookNumberList)
            } else {
                CustomApplication.instance.temporaryHold.bookingListBean.pastLastDateTime =
                    convertDate(endData.year ?: 0, endData.month ?: 0, endData.day ?: 0, endData.departureTime ?: "")
                CustomApplication.instance.temporaryHold.bookingListBean.pastBookingList.addAll(list)
                CustomApplication.instance.temporaryHold.bookingListBean.pastBookingNumberList.addAll(bookNumberList)
            }
        }
        return list
    }

    private fun convertDate(
        year: Int, month: Int, day: Int, hm: String,
        pattern: String = "yyyy/MM/dd HH:mm"
    ): Date {
        val simpleDateFormat = SimpleDateFormat(pattern)
        // DATE_FORMAT pads with spaces, not zeros: year 2024, month 5, day 3 with "09:30" gives
        // "2024/ 5/ 3 09:30", which is then parsed against "yyyy/MM/dd HH:mm".
        // SimpleDateFormat.parse throws ParseException if the text does not match the pattern.
        return simpleDateFormat.parse("${String.format(DATE_FORMAT, year, month, day)}${hm}")
    }

    /**
     * モデルを初期化
     */
    private fun clearModel() {
        // Swapping in a new bean discards all rows, booking numbers and cursors, so init always
        // starts paging from the first page.
        CustomApplication.instance.temporaryHold.bookingListBean = BookingListTicketLessBean()
    }

    companion object {
        //外部API識別ＩＤ
        private const val EXTERNAL_IF_BOOKING_LIST = "IF-019"

        //イベント識別ID(初期表示)
        const val EVENT_ID_INIT = "SPAFJ120-1"

        //イベント識別ID(スクロール処理)
        const val EVENT_ID_SCROLL = "SPAFJ120-3"

        // 日付パターン
        private const val DATE_FORMAT = "%4d/%2d/%2d "
    }
}
