/*
 * Validates a ticketless route search form, sends a seat inquiry through the web accessor and,
 * when that succeeds, records the route in a search history table before moving the view to train
 * selection. searchRoutes is the entry point. It runs the single-field checks first and the
 * relation checks only if those pass, and it calls the seat inquiry only when both leave the error
 * map empty. The response callback then either saves history and navigates, or passes the error
 * codes to the API error handler. switchStations changes the bean in place and then asks the view
 * to redraw from it.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import java.util.Calendar
import java.util.Date

import com.net.eki.app.R
import io.realm.Sort
import jp.co.lorsanor.ekinet.accessor.db.TSearchRouteHistoriesAccessor
import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.SearchRouteTicketLessView
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.entity.TSearchRouteHistories
import jp.co.lorsanor.ekinet.util.Const.TicketType
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.MessageUtil
import jp.co.lorsanor.ekinet.util.ValidateUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

class SearchRouteTicketLessPresenter(private val searchRouteTicketLessView: SearchRouteTicketLessView) {


    private val ekiNetUtil = EkiNetUtil()
    private val validateUtil = ValidateUtil()
    private val messageUtil = MessageUtil()
    /**
     * Each presenter builds its own helper and accessor instances in these fields; none of them
     * are passed in from outside.
     */
    private val webAccessor = WebAccessor()
    private val tableAccessor = TSearchRouteHistoriesAccessor()
    private val dateUtil = DateUtil()


    fun searchRoutes(searchRouteTicketLessBean: SearchRouteTicketLessBean) {
        ekiNetUtil.checkAuthStatus()
        // LinkedHashMap keeps errors in the order they were found, keyed by the view id of each
        // error text view, so a later check on the same field overwrites an earlier message.
        val errMsgMap: MutableMap<Int, String> = LinkedHashMap()

        //单项目check
        doSingleCheck(searchRouteTicketLessBean, errMsgMap)
        // Returning here keeps the relation checks away from blank names: two null station names
        // compare equal and would otherwise also raise the same-station error.
        if (errMsgMap.isNotEmpty()) {
            searchRouteTicketLessView.showValidationError(errMsgMap)
            return
        }

        //关联项目check
        doRelationCheck(searchRouteTicketLessBean, errMsgMap)
        if (errMsgMap.isNotEmpty()) {
            searchRouteTicketLessView.showValidationError(errMsgMap)
            return
        }
        //调用web api検索
        doSearch(searchRouteTicketLessBean)
    }

    private fun doSearch(searchRouteTicketLessBean: SearchRouteTicketLessBean) {
        // departureDate and departureTime must be non-null here, or the !! throws; this is the
        // same conversion doRelationCheck used to check the time.
        val boardingDateTime = getBoardingDateTime(searchRouteTicketLessBean.departureDate!!, searchRouteTicketLessBean.departureTime!!)
        val dateUtility = DateUtility(boardingDateTime.time)
        webAccessor.seatInquire(SeatInquiryRequestBean().apply {
            userId = CustomApplication.instance.temporaryHold.userId!!
            categoryCode = ekiNetUtil.getCategoryCodeTicketless(searchRouteTicketLessBean.categoryName!!)
            departureDatetime = dateUtility.date
            departureStationName = searchRouteTicketLessBean.departureStationName
            arrivalStationName = searchRouteTicketLessBean.arrivalStationName
            eventId = "SPAFJ101-9"
        }) { searchResponseBean ->
            handleSearchResponse(searchRouteTicketLessBean, searchResponseBean)
        }

    }

    private fun handleSearchResponse(searchRouteTicketLessBean: SearchRouteTicketLessBean, seatInquiryResponseBean: SeatInquiryResponseBean) {
        LogUtil.debug("seat inquiry api return code:${seatInquiryResponseBean.retCode}")
        // Only the exact string "0" counts as success; a null code or any other value takes the
        // failure path.
        if (null != seatInquiryResponseBean.retCode && RESPONSE_NORMAL_END == seatInquiryResponseBean.retCode) {
            //正常終了
            seatInquireSuccess(searchRouteTicketLessBean, seatInquiryResponseBean)
        } else {
            //異常終了
            seatInquireFail(seatInquiryResponseBean)
        }
    }

    private fun seatInquireSuccess(searchRouteTicketLessBean: SearchRouteTicketLessBean, seatInquiryResponseBean: SeatInquiryResponseBean) {
        //search route history
        val conditions = mutableMapOf<String, Any?>(
                "categoryName" to searchRouteTicketLessBean.categoryName,
                "departureStationName" to searchRouteTicketLessBean.departureStationName,
                "arrivalStationName" to searchRouteTicketLessBean.arrivalStationName,
                "ticketType" to TicketType.TICKET_LESS.value
        )
        // The order list is empty, so no sort is requested, and which row ends up first when
        // several match is left to the accessor.
        val orderColumn = emptyList<Pair<String, Sort>>()
        // The lookup matches on category, both stations and ticket type but not on groupName, so
        // searching the same route again reuses one history row instead of adding another.
        val oldRecord = tableAccessor.selectAll(conditions, orderColumn)
        val newRecord = TSearchRouteHistories().apply {
            categoryName = searchRouteTicketLessBean.categoryName!!
            departureStationName = searchRouteTicketLessBean.departureStationName!!
            arrivalStationName = searchRouteTicketLessBean.arrivalStationName!!
            ticketType = TicketType.TICKET_LESS.value
            groupName = searchRouteTicketLessBean.groupName
            // The terminal date is stamped on both insert and update, so a repeated search
            // refreshes the row's timestamp.
            updatedAt = dateUtil.getTerminalDate()
        }

        if (oldRecord.isEmpty()) {
            tableAccessor.insert(newRecord)
        } else {
            // Copying the id makes update overwrite the matched row, which replaces its groupName
            // and updatedAt with the current values.
            newRecord.id = oldRecord[0].id
            tableAccessor.update(newRecord)
        }
        //go to train select page
        searchRouteTicketLessView.gotoTrainSelectPage(seatInquiryResponseBean)
    }

    private fun seatInquireFail(seatInquiryResponseBean: SeatInquiryResponseBean) {
        // retCode and msgId must be non-null, while a missing errCode is passed on as an empty
        // string.
        ekiNetUtil.getApiErrorControlInfo("IF-020", seatInquiryResponseBean.retCode!!, seatInquiryResponseBean.msgId!!, seatInquiryResponseBean.errCode
                ?: "")
    }

    private fun doSingleCheck(searchRouteTicketLessBean: SearchRouteTicketLessBean, errMsgMap: MutableMap<Int, String>) {

        //乗車路線
        if (!validateUtil.isNotNull(searchRouteTicketLessBean.categoryName)) {
            val errorText = messageUtil.getClientMessage("JS7009")
            errMsgMap[R.id.boarding_route_error_text_view] = errorText
        }

        //出発駅
        if (!validateUtil.isNotNull(searchRouteTicketLessBean.departureStationName)) {
            val errorText = messageUtil.getClientMessage("JS7006")
            errMsgMap[R.id.start_station_error_text_view] = errorText
        }


        //到着駅
        if (!validateUtil.isNotNull(searchRouteTicketLessBean.arrivalStationName)) {
            val errorText = messageUtil.getClientMessage("JS7007")
            errMsgMap[R.id.end_station_error_text_view] = errorText
        }
    }

    private fun doRelationCheck(searchRouteTicketLessBean: SearchRouteTicketLessBean, errMsgMap: MutableMap<Int, String>) {
        //乗車駅と到着駅は同じ駅ではないかとのチェック
        if (searchRouteTicketLessBean.departureStationName == searchRouteTicketLessBean.arrivalStationName) {
            val errorText = messageUtil.getClientMessage("JS5411")
            errMsgMap[R.id.start_station_error_text_view] = errorText
        }

        //乗車日、乗車時のチェック
        val currentDateTime = Calendar.getInstance()
        currentDateTime.time = dateUtil.getTerminalDate()
        val boardingDateTime = getBoardingDateTime(searchRouteTicketLessBean.departureDate!!, searchRouteTicketLessBean.departureTime!!)
        LogUtil.debug("currentDatTime is ${currentDateTime.time}")
        LogUtil.debug("boardingDateTime is ${boardingDateTime.time}")
        // Seconds are zeroed on the boarding time, so boarding at 10:30 checked at 10:30:20 counts
        // as before now and is rejected.
        if (boardingDateTime.before(currentDateTime)) {
            val errorText = messageUtil.getClientMessage("JS7008")
            errMsgMap[R.id.boarding_date_error_text_view] = errorText
        }
    }

    /**
     * Expects text such as "09:05", which sets hour 9 and minute 5 on the given day with zero
     * seconds; milliseconds come from boardingDate. Text without a colon throws an index error,
     * and non-digit parts throw NumberFormatException.
     */
    private fun getBoardingDateTime(boardingDate: Date, boardingTimeText: String): Calendar {
        val cal = Calendar.getInstance()
        cal.time = boardingDate
        val timeArray = boardingTimeText.split(":")
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[0]))
        cal.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]))
        cal.set(Calendar.SECOND, 0)
        return cal
    }

    /**
     * The swap happens on the shared bean itself, so the view must redraw from that bean to show
     * the new order.
     */
    fun switchStations(searchRouteTicketLessBean: SearchRouteTicketLessBean) {
        val currentDepartStationName = searchRouteTicketLessBean.departureStationName
        searchRouteTicketLessBean.departureStationName = searchRouteTicketLessBean.arrivalStationName
        searchRouteTicketLessBean.arrivalStationName = currentDepartStationName
        searchRouteTicketLessView.showPage()
    }

    /**
     * Counts every ticketless history row whatever its route, because ticket type is the only
     * condition.
     */
    fun getRouteSearchHistoryCnt(): Int {
        val conditions = mapOf<String, Any?>(
                "ticketType" to TicketType.TICKET_LESS.value
        )
        val orderColumns = listOf<Pair<String, Sort>>()
        return tableAccessor.selectAll(conditions, orderColumns).size
    }


    companion object {
        /**
         * This is the retCode that handleSearchResponse treats as a normal end; anything else goes
         * to seatInquireFail.
         */
        const val RESPONSE_NORMAL_END = "0"
    }

}
