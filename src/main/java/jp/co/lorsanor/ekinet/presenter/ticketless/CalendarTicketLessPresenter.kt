/*
 * Drives a calendar screen that books one saved ticketless trip on several days at once. init
 * stores the trip and has the view draw a calendar from the terminal's date through the same day
 * next month. Each tapped cell goes through checkCalendarCellEvent into dateMap, which holds at
 * most five dates, and the view's cells are disabled or re-enabled as that cap is reached or left.
 * reserveTrain turns the chosen dates into departure and arrival times and sends one multi-seat
 * hold request, whose callback shows either an error dialog or the confirm screen. init must run
 * before reserveTrain or getDayType, since favoriteInfoBean is lateinit.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import android.view.View
import java.util.Calendar
import java.util.Date
import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.CalendarTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

class CalendarTicketLessPresenter(val view: CalendarTicketLessView){

    companion object {
        const val ADULT_NUMBER = 1
        const val CHILD_NUMBER = 0

        const val IF_SUCCESS_STATUS = "0"

        const val EVENT_ID = "SPAFJ111-6"
        const val EXTERNAL_IF = "IF-006"
        const val MAX_SELECT_COUNT = 5
    }
    private val dateUtil = DateUtil()
    private val webAccessor = WebAccessor()
    private val ekiNetUtil = EkiNetUtil()

    private lateinit var favoriteInfoBean: FavoriteInfoBean

    /**
     * Selected dates mapped to the cell view showing them; its size is checked against the
     * five-date cap, and its insertion order sets the order of the time lists built in
     * reserveTrain.
     */
    private val dateMap: MutableMap<DateUtility, View> = mutableMapOf()

    fun init(initData: FavoriteInfoBean) {
        favoriteInfoBean = initData

        view.setScreenInfo(favoriteInfoBean)

        createCalender()
    }

    fun checkCalendarCellEvent(dateUtility: DateUtility, cellView: View, restoreSelected: Boolean) {
        //restore info
        if (restoreSelected) {
            // The restore path records the date without calling the view and without checking the
            // cap, and keeps any cell view already stored for that date.
            if (!dateMap.containsKey(dateUtility)) {
                dateMap[dateUtility] = cellView
            }
            return
        }

        if (dateMap.containsKey(dateUtility)) {
            //checked date is already set train and clean of check color.
            dateMap.remove(dateUtility)

            //if number of set seats is below 5 , activate all views
            if (dateMap.size == MAX_SELECT_COUNT - 1) {
                this.view.activeAllView(dateMap.values.toSet())
            }
            this.view.onClickCancel(dateUtility, cellView, dateMap.size)
        }
        else {
            //Check if number of set seats is over 5. If it is not over 5 , set check color.
            if (dateMap.size < MAX_SELECT_COUNT) {
                dateMap[dateUtility] = cellView
                this.view.onClickSet(dateUtility, cellView, dateMap.size)
                // With four dates held, a fifth tap makes the size five and disables the cells; at
                // five, a tap on a new date is ignored because the size check above fails.
                if (dateMap.size == MAX_SELECT_COUNT) {
                    this.view.desabledAllViews(dateMap.values.toSet())
                }
            }
        }
    }

    fun clearCalendarInfo() {
        // Re-enabling runs before the map is cleared, because it needs the stored cell views; each
        // cell is then cancelled with a count of zero.
        if (dateMap.size == MAX_SELECT_COUNT) {
            //if the selection limit was reached , activate all views
            this.view.activeAllView(dateMap.values.toSet())
        }
        dateMap.forEach { (key, value) ->
            view.onClickCancel(key, value, 0)
        }
        dateMap.clear()
    }

    /**
     * 予約処理
     */
    fun reserveTrain() {
        // Each selected day's date is joined with the favorite's clock time plus ":00" seconds, so
        // two selected days give two entries, in dateMap order.
        val departureTimes = dateMap.map {
            dateUtil.toParseYMDhms("${dateUtil.toFormatYMD(it.key.date)} ${favoriteInfoBean.departureTime}:00")
        }
        val arrivalTimes = dateMap.map {
            dateUtil.toParseYMDhms("${dateUtil.toFormatYMD(it.key.date)} ${favoriteInfoBean.arrivalTime}:00")
        }
        callMultiSeatHold(departureTimes, arrivalTimes)
    }

    /**
     * 日付選択/設定の種類取得
     */
    fun getDayType() = favoriteInfoBean.dayType

    /**
     * マルチ指定席仮押さえIF呼び出し
     * @param departureDateList
     * @param arrivalDateList
     */
    private fun callMultiSeatHold(departureDateList: List<Date>, arrivalDateList: List<Date>) {
        // ログイン時販売提供機関チェック
        if (ekiNetUtil.checkAuthStatus().isNotEmpty()) {
            // A non-empty result from checkAuthStatus stops here, and no request is sent.
            return
        }

        val bean = MultiSeatHoldRequestBean()
        bean.userId = CustomApplication.instance.temporaryHold.userId
        bean.categoryCode = ekiNetUtil.getCategoryCodeTicketless(favoriteInfoBean.categoryName)
        bean.trainName = ekiNetUtil.toHexStr(favoriteInfoBean.trainName)
        bean.trainNumber = favoriteInfoBean.trainNumber
        bean.trainUpDown = favoriteInfoBean.trainUpDown
        bean.departureDatetimeList = departureDateList
        bean.arrivalDatetimeList = arrivalDateList
        bean.departureStationName = favoriteInfoBean.departureStationName
        bean.arrivalStationName = favoriteInfoBean.arrivalStationName
        bean.menuId = Const.MenuId.NORMAL_RESERVATION.value
        bean.preReservationFlag = Const.BookingFlag.NORMAL.value
        bean.adultNumber = ADULT_NUMBER
        bean.childNumber = CHILD_NUMBER
        bean.equipmentType = favoriteInfoBean.equipmentType
        // Seat position, block and car are sent only for a specified seat, and seatNumber must
        // then be non-null or the !! throws.
        if (favoriteInfoBean.seatSelect == Const.SeatSelect.SPECIFY.value) {
            bean.seatPos = favoriteInfoBean.seatAlphabet
            bean.seatBlock = favoriteInfoBean.seatNumber!!.toString()
            bean.vehicleNumber = favoriteInfoBean.vehicleNumber
        }
        bean.nonSmoking = favoriteInfoBean.nonSmoking

        bean.eventId = EVENT_ID

        // The earliest departure is passed on for the error dialog; with no dates selected, min()
        // gives null and the !! throws.
        webAccessor.multiSeatHold(bean, { res -> goFavoriteConfirmTicketLess(res, departureDateList.min()!!) }, true)
    }

    /**
     * 座席指定マルチ席仮押さえの結果、ドアtoドア画面へ遷移する
     */
    private fun goFavoriteConfirmTicketLess(res: MultiSeatHoldResponseBean, minDate: Date) {

        // エラーの場合、アラートを出して終了
        if (res.retCode != IF_SUCCESS_STATUS) {
            // Null fields become empty strings before the error lookup, and the dialog appears
            // only when the first value of the returned pair is true.
            val retCode = res.retCode ?: ""
            val msgId = res.msgId ?: ""
            val errCode = res.errCode ?: ""
            val dialogInfo = ekiNetUtil.getApiErrorControlInfo(EXTERNAL_IF, retCode, msgId, errCode)
            if (dialogInfo.first) {
                view.showSearchRootDialog(dialogInfo.second, minDate)
            }

            return
        }

        // 座席指定成功時はドアtoドア画面に遷移する
        view.showFavoriteConfirmTicketLess(res, favoriteInfoBean)
    }

    /**
     * 表示カレンダー作成
     */
    private fun createCalender() {
        val today = dateUtil.getTerminalDate()
        val todayCal = Calendar.getInstance().apply { time = today }
        // Calendar clamps the day, so 31 January plus one month becomes the last day of February.
        val endMonthCal = Calendar.getInstance().apply {
            time = today
            add(Calendar.MONTH, 1)
        }
        val endDate = endMonthCal.time
        LogUtil.debug("end date = ${endMonthCal.time}")

        // set(year, month, 1) changes only the date fields, so the time of day stays the current
        // clock time from getInstance.
        val firstDayOfCurrentMonth = Calendar.getInstance().apply {
            set(
                todayCal.get(Calendar.YEAR),
                todayCal.get(Calendar.MONTH),
                1
            )
        }.time

        val firstDayOfEndMonth = Calendar.getInstance().apply {
            set(
                endMonthCal.get(Calendar.YEAR),
                endMonthCal.get(Calendar.MONTH),
                1
            )
        }.time

        view.printCalender(today, endDate, firstDayOfCurrentMonth, firstDayOfEndMonth)
    }
}
