/*
 * Builds the ticketless booking-complete screen state and saves the booked trip as a favorite.
 * initDisplay works out the day type from the departure date. It then searches stored favorites
 * with the same fields that addFavorite writes, and passes the reservation and a
 * CompleteDBDisplayBean to the view through setEvent. addFavorite gets the day type back from its
 * caller, keeps ticketless favorites below 20, inserts a TFavorites row and reports success or an
 * error dialog id to the view. Both paths send the seat type through getEquipmentType, so the
 * searched and stored equipment values agree.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import io.realm.Sort

import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.CompleteTicketLessView
import jp.co.lorsanor.ekinet.bean.view.CompleteDBDisplayBean
import jp.co.lorsanor.ekinet.bean.view.CompleteInfoBean
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

class CompleteTicketLessPresenter {

    /**
     * Set once in the constructor; the view receives every result and error this presenter
     * produces.
     */
    private val completeTicketLessView: CompleteTicketLessView
    private val tFavoritesAccessor: TFavoritesAccessor = TFavoritesAccessor()
    private val dateUtil: DateUtil = DateUtil()

    constructor(completeTicketLessView: CompleteTicketLessView) {
        this.completeTicketLessView = completeTicketLessView
    }

    fun initDisplay(completeInfoBean: CompleteInfoBean) {
        val bean = CompleteDBDisplayBean()

        // Month and day are zero-padded, so month 4 becomes 04, giving the slash-separated
        // year/month/day text that toParseYMD parses. A null year throws here.
        val departureDateStr = StringBuilder(completeInfoBean.reserveInfo.year!!.toString()).append("/")
                .append("%02d".format(completeInfoBean.reserveInfo.month))
                .append("/")
                .append("%02d".format(completeInfoBean.reserveInfo.day)).toString()

        val departureDate = dateUtil.toParseYMD(departureDateStr)
        // The day type goes into the search filter and then back to the view inside bean. This
        // lets the view hand it to addFavorite, which stores it unchanged.
        if (DateUtility(departureDate).isHoliday) {
            bean.dayType = Const.DayType.HOLIDAY
        } else {
            bean.dayType = Const.DayType.WEEKDAY
        }

        // A null seatType throws before any search runs.
        val equipmentType: Int = getEquipmentType(completeInfoBean.reserveInfo.seatType!!)

        // Each key is a favorites field filter for selectAll. Because the values match what
        // addFavorite stores, a hit means this trip is already registered.
        val searchParameter = mutableMapOf<String, Any?>(
                "trainName" to completeInfoBean.reserveInfo.trainName,
                "trainNumber" to completeInfoBean.trainNumber,
                "departureStationName" to completeInfoBean.reserveInfo.departureStationName,
                "arrivalStationName" to completeInfoBean.reserveInfo.arrivalStationName,
                "departureTime" to completeInfoBean.reserveInfo.departureTime,
                "arrivalTime" to completeInfoBean.reserveInfo.arrivalTime,
                "ticketType" to Const.TicketType.TICKET_LESS.value,
                "equipmentType" to equipmentType,
                "nonSmoking" to Const.NonSmoking.NON_SMOKING.value,
                "dayType" to bean.dayType.value,
                "seatSelect" to completeInfoBean.seatSelect,
                "vehicleNumber" to completeInfoBean.reserveInfo.vehicleNumber,
                "seatNumber" to completeInfoBean.reserveInfo.seatNumber,
                "seatAlphabet" to completeInfoBean.reserveInfo.seatAlphabet
        )

        // With no seat chosen, addFavorite stores no seat position, so those filters are dropped.
        // The search then matches on the trip alone.
        if (completeInfoBean.seatSelect == Const.SeatSelect.NON_SPECIFY.value) {
            searchParameter.remove("vehicleNumber")
            searchParameter.remove("seatNumber")
            searchParameter.remove("seatAlphabet")
        }

        // No ordering is needed, because only whether any row matches is used.
        val selectList = tFavoritesAccessor.selectAll(searchParameter, emptyList())

        bean.isRegisteredFavorite = selectList.isNotEmpty()

        completeTicketLessView.setEvent(completeInfoBean, bean)
    }

    fun addFavorite(completeInfoBean: CompleteInfoBean, dayType: Const.DayType) {
        // At most 20 ticketless rows are read, newest use first. A count of 20 means the cap is
        // reached, so an error dialog opens and nothing is inserted.
        val orderBy = listOf("latestUseDate" to Sort.DESCENDING)
        if (tFavoritesAccessor.selectAll(mapOf("ticketType" to Const.TicketType.TICKET_LESS.value), orderBy, 20).count() >= 20) {
            completeTicketLessView.openErrorDialog("JS7015")
            return
        }

        val favorites = TFavorites()

        favorites.groupName = completeInfoBean.groupName
        favorites.categoryName = completeInfoBean.categoryName

        // These reservation fields are force-unwrapped, so a null train, station or time throws
        // before insert.
        favorites.trainName = completeInfoBean.reserveInfo.trainName!!
        favorites.displayTrainName = completeInfoBean.reserveInfo.displayTrainName!!
        favorites.trainNumber = completeInfoBean.trainNumber
        favorites.trainUpDown = completeInfoBean.trainUpDown

        favorites.departureStationName = completeInfoBean.reserveInfo.departureStationName!!
        favorites.arrivalStationName = completeInfoBean.reserveInfo.arrivalStationName!!

        favorites.departureTime = completeInfoBean.reserveInfo.departureTime!!
        favorites.arrivalTime = completeInfoBean.reserveInfo.arrivalTime!!

        favorites.seatSelect = completeInfoBean.seatSelect
        // Seat position is only stored for a specified seat, which matches the filters initDisplay
        // drops for NON_SPECIFY.
        if (completeInfoBean.seatSelect == Const.SeatSelect.SPECIFY.value) {
            favorites.vehicleNumber = completeInfoBean.reserveInfo.vehicleNumber!!
            favorites.seatNumber = completeInfoBean.reserveInfo.seatNumber!!
            favorites.seatAlphabet = completeInfoBean.reserveInfo.seatAlphabet
        }

        favorites.ticketType = Const.TicketType.TICKET_LESS.value
        favorites.equipmentType = getEquipmentType(completeInfoBean.reserveInfo.seatType!!)
        favorites.nonSmoking = Const.NonSmoking.NON_SMOKING.value
        favorites.hasTicket = Const.HasTicket.WITH.value
        favorites.dayType = dayType.value
        // Stamps the terminal's current date, which the cap check above orders by.
        favorites.latestUseDate = DateUtil().getTerminalDate()

        val result = tFavoritesAccessor.insert(favorites)

        // An insert result of 0 counts as failure; any other value leads to the added-favorite
        // display.
        if (result == 0) {
            completeTicketLessView.openErrorDialog("JS7011")
            return
        }
        completeTicketLessView.displayAddedFavorite(true)
    }

    /**
     * 指定席タイプから、車両種別を取得します。
     * seatType には 指定席/普通差額不要/普通差額 などが入る
     *
     * @param seatType seatType
     * @return equipmentType
     */
    private fun getEquipmentType(seatType: String): Int {
        // Any seat type containing 普通 maps to RESERVED, for example 普通差額不要. Everything else, such
        // as 指定席, maps to GREEN.
        if (seatType.contains("普通")) {
            return Const.EquipmentType.RESERVED.value
        }
        return Const.EquipmentType.GREEN.value
    }

}
