/*
 * Drives a ticketless seat-map screen: it builds web requests from the shared temporary hold on
 * CustomApplication, sends them through WebAccessor, and handles each callback by updating that
 * hold and telling the view what to show. A seat click goes through createRequestBean to a
 * tentative reservation. On success the result beans are stored and the view moves to
 * confirmation. A vehicle button goes through fetchSeatMapInfo to a seat-map request, whose result
 * redraws the map, shows a blank map for a few return codes, or goes to the shared API error
 * handling. isSelectSeat is written on each click and read when a successful reservation is
 * stored.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.SeatMapTicketLessView
import jp.co.lorsanor.ekinet.bean.view.SeatMapTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationRequestBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * All input state is read from CustomApplication.instance.temporaryHold, which must already hold
 * trainSearchResultBean (with seatInquiry and departureDate), seatMapRequestBean and userId, or
 * the !! reads throw; results go out only through the view.
 */
class SeatMapTicketLessPresenter(private val view: SeatMapTicketLessView) {

    private val webAccessor = WebAccessor()
    private val ekinetUtil: EkiNetUtil = EkiNetUtil()
    private var dateUtil = DateUtil()
    /**
     * Starts true and is overwritten by each onClickSeat overload before its request is sent. The
     * success callback copies whatever value the latest click left here.
     */
    private var isSelectSeat = true

    /**
     * 座席指定券なし仮押さえ連押時リクエストBeanを作成
     * @param seatPosition  Const.SeatPosition
     * @param eventId       イベントID
     * @param seatNumber  座席番号
     * @param seatAlphabet  座席アルファベット
     * @return TentativeReservationRequestBean 座席指定券なし仮押さえ連続時リクエストBean
     */
    private fun createRequestBean(seatPosition: Const.SeatPosition, eventId: String, seatNumber: String = "", seatAlphabet: String = ""): TentativeReservationRequestBean {
        val tentativeReservationRequestBean = TentativeReservationRequestBean()
        val seatMapRequestBean = CustomApplication.instance.temporaryHold.seatMapRequestBean
        val seatMapBean = CustomApplication.instance.temporaryHold.seatMapBean
        val trainSearchResultBean = CustomApplication.instance.temporaryHold.trainSearchResultBean
        val seatInquiry = trainSearchResultBean.seatInquiry!!
        // The departure date formatted by toFormatYMD is joined with timeStrFrom plus ":00", so a
        // "10:15" time becomes "<date> 10:15:00" for toParseYMDhms.
        val departureDatetime = "${dateUtil.toFormatYMD(trainSearchResultBean.departureDate!!)} ${seatInquiry.timeStrFrom}:00"
        // The arrival string also uses the departure date. getEndDateTime receives both parsed
        // values, and its result, not arrivalDate, is what gets sent as arrivalDatetime.
        val arrivalDatetime = "${dateUtil.toFormatYMD(trainSearchResultBean.departureDate!!)} ${seatInquiry.timeStrTo}:00"
        val departureDate = dateUtil.toParseYMDhms(departureDatetime)
        val arrivalDate = dateUtil.toParseYMDhms(arrivalDatetime)
        val endDate = dateUtil.getEndDateTime(departureDate, arrivalDate)
        val userId = CustomApplication.instance.temporaryHold.userId

        tentativeReservationRequestBean.userNumber = userId!!
        tentativeReservationRequestBean.menuId = Const.MenuId.NORMAL_RESERVATION.value
        tentativeReservationRequestBean.minDepartureDatetime = departureDate
        // A null frameKind, adultNumber or childNumber stays null in the request because of the
        // safe calls.
        tentativeReservationRequestBean.frameKind = seatMapRequestBean.frameKind?.toInt()
        tentativeReservationRequestBean.preReservationFlag = Const.BookingFlag.NORMAL.value.toByte()
        tentativeReservationRequestBean.departureDatetime = departureDate
        tentativeReservationRequestBean.arrivalDatetime = endDate
        tentativeReservationRequestBean.categoryCode = ekinetUtil.getCategoryCodeTicketless(trainSearchResultBean.categoryName!!)

        tentativeReservationRequestBean.trainName = ekinetUtil.toHexStr(seatInquiry.trainName!!)

        tentativeReservationRequestBean.trainNumber = seatMapRequestBean.trainNumber
        tentativeReservationRequestBean.departureStationName = seatMapRequestBean.departureStationName
        tentativeReservationRequestBean.arrivalStationName = seatMapRequestBean.arrivalStationName
        tentativeReservationRequestBean.adultNumber = seatMapRequestBean.adultNumber?.toByte()
        tentativeReservationRequestBean.childNumber = seatMapRequestBean.childNumber?.toByte()
        tentativeReservationRequestBean.equipmentType = seatMapRequestBean.equipmentType
        tentativeReservationRequestBean.nonSmoking = Const.NonSmoking.NON_SMOKING.value.toByte()
        tentativeReservationRequestBean.seatPosition = seatPosition.value
        tentativeReservationRequestBean.trainUpDown = seatInquiry.trainUpDown!!.toByte()
        tentativeReservationRequestBean.eventId = eventId

        // Seat fields are filled only when both strings are non-empty. The no-assignment click
        // relies on the "" defaults to leave them unset. The vehicle number comes from the seat
        // map stored last, so it is the car currently shown.
        if (seatAlphabet.isNotEmpty() && seatNumber.isNotEmpty()) {
            tentativeReservationRequestBean.seatPos = seatAlphabet
            tentativeReservationRequestBean.seatBlock = seatNumber
            tentativeReservationRequestBean.vehicleNumber = seatMapBean.vehicleNumber
        }

        return tentativeReservationRequestBean
    }

    /**
     * アサインなしクリック時処理
     */
    fun onClickSeat() {
        // With NOT_LIMETED and no seat arguments, createRequestBean skips the seat position, block
        // and vehicle fields.
        val requestBean = createRequestBean(Const.SeatPosition.NOT_LIMETED, "SPAFJ103-3")
        // Recorded into SeatMapTicketLessBean only if the reservation succeeds.
        isSelectSeat = false
        // Each request path runs the auth check after building its request bean and before calling
        // WebAccessor.
        checkCommonError()
        webAccessor.tentativeReservation(requestBean, { response ->
            onTentativeReservation(response)
        }, true)
    }

    /**
     * 座席クリック時処理
     * @param seatNumber  座席番号
     * @param seatAlphabet  座席アルファベット
     */
    fun onClickSeat(seatNumber: String, seatAlphabet: String) {
        // SEAT_MAP is sent with the clicked seat; both strings must be non-empty for the seat
        // fields to be set.
        val requestBean = createRequestBean(Const.SeatPosition.SEAT_MAP, "SPAFJ103-7", seatNumber, seatAlphabet)
        isSelectSeat = true
        checkCommonError()
        webAccessor.tentativeReservation(requestBean, { response ->
            onTentativeReservation(response)
        }, true)
    }

    /**
     * 座席指定券なし仮押さえ　後処理
     * @param resBean   TentativeReservationResponseBean
     */
    private fun onTentativeReservation(resBean: TentativeReservationResponseBean) {
        // "0" is success: the beans are stored before transitionConfirmTicketLess is called. Any
        // other code needs non-null retCode and msgId, and a missing errCode is passed on as "".
        when (resBean.retCode) {
            "0" -> {
                setTemporaryHoldBean(resBean)
                view.transitionConfirmTicketLess()
            }
            else -> ekinetUtil.getApiErrorControlInfo("IF-023", resBean.retCode!!, resBean.msgId!!, resBean.errCode
                    ?: "")
        }

    }

    /**
     * 座席・車番間取りリクエストBeanを作成
     * @param vehicle   車番
     * @param searchFrontward   Const.SearchDirectionForward
     * @return SeatMapRequestBean  座席・車番間取りリクエストBean
     */
    private fun createSeatMapRequestBean(vehicle: Int, searchFrontward: Int): SeatMapRequestBean {
        // Station names, passenger counts, train number, equipment type and frameKind are copied
        // from the stored seatMapRequestBean. Train name and departure time are rebuilt from
        // trainSearchResultBean the same way as in createRequestBean, with no arrival time.
        val seatMapRequestBean = SeatMapRequestBean()
        val temporaryHoldSeatMapRequestBean = CustomApplication.instance.temporaryHold.seatMapRequestBean
        val trainSearchResultBean = CustomApplication.instance.temporaryHold.trainSearchResultBean
        val seatInquiry = trainSearchResultBean.seatInquiry!!
        val userId = CustomApplication.instance.temporaryHold.userId!!
        val departureDatetime = "${dateUtil.toFormatYMD(trainSearchResultBean.departureDate!!)} ${seatInquiry.timeStrFrom}:00"
        val departureDate = dateUtil.toParseYMDhms(departureDatetime)
        seatMapRequestBean.userId = userId
        seatMapRequestBean.trainName = ekinetUtil.toHexStr(seatInquiry.trainName!!)
        seatMapRequestBean.departureStationName = temporaryHoldSeatMapRequestBean.departureStationName
        seatMapRequestBean.arrivalStationName = temporaryHoldSeatMapRequestBean.arrivalStationName
        seatMapRequestBean.departureDatetime = departureDate
        seatMapRequestBean.equipmentType = temporaryHoldSeatMapRequestBean.equipmentType
        seatMapRequestBean.vehicleNumber = vehicle
        seatMapRequestBean.adultNumber = temporaryHoldSeatMapRequestBean.adultNumber
        seatMapRequestBean.childNumber = temporaryHoldSeatMapRequestBean.childNumber
        seatMapRequestBean.trainNumber = temporaryHoldSeatMapRequestBean.trainNumber
        seatMapRequestBean.nonSmoking = Const.NonSmoking.NON_SMOKING.value.toByte()
        seatMapRequestBean.frameKind = temporaryHoldSeatMapRequestBean.frameKind
        // Only the vehicle number and the direction flag vary between calls; the direct-search and
        // caution-message flags are always constants.
        seatMapRequestBean.searchVehicleAppointFlag = Const.CarDirectSearch.SEARCH.value
        seatMapRequestBean.searchVehicleFrontFlag = searchFrontward
        seatMapRequestBean.searchCautionMessageFlag = Const.CautionMessageGet.GET.value
        seatMapRequestBean.trainUpDown = seatInquiry.trainUpDown
        seatMapRequestBean.eventId = "SPAFJ103-4"
        return seatMapRequestBean
    }

    /***
     * 前の号車に変更 ボタン押下
     * @param vehicle   車番
     */
    fun onClickPrevVehicle(vehicle: Int) {
        // The number is not clamped here: from vehicle 1 the request carries 0.
        fetchSeatMapInfo(vehicle - 1, true)
    }

    /**
     * 次の号車に変更 ボタン押下
     * @param vehicle   車番
     */
    fun onClickNextVehicle(vehicle: Int) {
        // The default isSearchFront=false makes the next-vehicle request use BACK, while the
        // previous-vehicle request uses FORWARD.
        fetchSeatMapInfo(vehicle + 1)
    }

    /**
     * 座席・車番間取りを取得
     * @param vehicle       車番
     * @param isSearchFront 前方向に検索するか
     */
    private fun fetchSeatMapInfo(vehicle: Int, isSearchFront: Boolean = false) {
        val direction = if (isSearchFront) Const.SearchDirectionForward.FORWARD.value
                else Const.SearchDirectionForward.BACK.value
        val requestBean = createSeatMapRequestBean(vehicle, direction)
        checkCommonError()
        // The requested vehicle is passed into the callback so onSeatMap can use it when the
        // response does not yield a drawable map.
        webAccessor.seatMap(requestBean, { response ->
            onSeatMap(response, vehicle)
        }, true)
    }

    /**
     * 座席・車番間取り　後処理
     * @param responseBean  SeatMapResponseBean
     * @param vehicle       車番
     */
    private fun onSeatMap(responseBean: SeatMapResponseBean, vehicle: Int) {
        when (responseBean.retCode) {
            "0" -> {
                // The stored response later supplies vehicleNumber to createRequestBean for a seat
                // click.
                CustomApplication.instance.temporaryHold.seatMapBean = responseBean
                // The row argument is derived from seatColumnCount and the column argument from
                // the size of seatRecord, both through view helpers. The drawn vehicle number is
                // taken from the response.
                view.drawingSeatMap(view.getPrintRowNumber(responseBean.seatColumnCount!!), view.getPrintColNumber(responseBean.seatRecord!!.size), responseBean.vehicleNumber!!)
            }
            else -> if (responseBean.retCode == "-1"
                    || responseBean.retCode == "-25"
                    || responseBean.retCode == "-148" && responseBean.msgId == "JS3242") {
                // The response's vehicle number is replaced by the requested one before storing,
                // so the label and any later seat request refer to the car the user moved to.
                responseBean.vehicleNumber = vehicle
                CustomApplication.instance.temporaryHold.seatMapBean = responseBean
                displayBlankSeatMap(responseBean, vehicle)
            } else {
                // All remaining codes go to the shared error handling under "IF-021"; retCode and
                // msgId must be non-null here.
                ekinetUtil.getApiErrorControlInfo("IF-021", responseBean.retCode!!, responseBean.msgId!!, responseBean.errCode
                        ?: "")
            }
        }
    }

    /**
     * 空間取り状態で座席・車間取りを表示
     * @param resBean   SeatMapResponseBean
     * @param vehicle       車番
     */
    private fun displayBlankSeatMap(resBean: SeatMapResponseBean, vehicle: Int) {
        // The dialog is built from the failed response, then the label is set to the requested
        // vehicle as text.
        view.showDialogDisplay(resBean)
        view.setVehicleNumber(vehicle.toString())
    }

    /**
     * 座席指定券なし仮押さえBeanをセット
     * @param resBean TentativeReservationResponseBean   座席指定券なし仮押さえレスポンスBean
     */
    private fun setTemporaryHoldBean(resBean: TentativeReservationResponseBean) {
        // The raw response is kept in the hold as well as inside the view bean built below.
        CustomApplication.instance.temporaryHold.tentativeReservationBean = resBean
        val bean = SeatMapTicketLessBean()
        // The first element of the returned pair becomes groupName and the second becomes
        // categoryName.
        val pairGroupCategory = ekinetUtil.getRouteNameTicketless(resBean.trainName!!)

        bean.tentativeReservation = resBean
        bean.groupName = pairGroupCategory.first
        bean.categoryName = pairGroupCategory.second
        bean.isSelectSeat = isSelectSeat
        // trainUpDown is read again from the search result and converted to Int; it and
        // trainNumber must be non-null.
        bean.trainUpDown = CustomApplication.instance.temporaryHold.trainSearchResultBean.seatInquiry!!.trainUpDown!!.toInt()
        bean.trainNumber = CustomApplication.instance.temporaryHold.seatMapRequestBean.trainNumber!!
        CustomApplication.instance.temporaryHold.seatMapTicketLessBean = bean
    }

    /**
     * 直列のみ通信を行う前処理を行う。
     * ・認証APIの疎通を確認する
     */
    private fun checkCommonError() {
        // Delegates only to checkAuthStatus; nothing here uses a result from it, and the caller
        // continues with its request afterwards.
        ekinetUtil.checkAuthStatus()
    }

}
