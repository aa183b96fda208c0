/*
 * Runs the ticketless top screen's startup chain and the actions on its favorites. Each step
 * starts from the previous step's WebAccessor callback: version info, then an optional master-data
 * refresh, then the message script (parsed for a notice), then the latest booking, then up to
 * three favorites. The master refresh wipes and refills the route, station and system-info tables.
 * A non-"0" retCode in the version or master step goes to getApiErrorControlInfo and ends the
 * chain there. State for this and later screens is kept in CustomApplication's temporaryHold: the
 * startup flag and the beans for booking details, favorite confirmation, search and calendar.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import com.net.eki.app.R
import io.realm.Sort
import jp.co.lorsanor.ekinet.accessor.db.MRoutesAccessor
import jp.co.lorsanor.ekinet.accessor.db.MStationsAccessor
import jp.co.lorsanor.ekinet.accessor.db.MSystemInfosAccessor
import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.TopTicketLessView
import jp.co.lorsanor.ekinet.bean.view.BookingDetailsTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.CalendarTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.EkiNetMessageRequestBean
import jp.co.lorsanor.ekinet.bean.web.EkiNetMessageResponseBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingRequestBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingResponseBean
import jp.co.lorsanor.ekinet.bean.web.MasterListRequestBean
import jp.co.lorsanor.ekinet.bean.web.MasterListResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoRequestBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.entity.MRoutes
import jp.co.lorsanor.ekinet.entity.MStations
import jp.co.lorsanor.ekinet.entity.MSystemInfos
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.CopyUtil
import jp.co.lorsanor.ekinet.util.DBUtil
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * チケットレスのTop画面のpresenter
 **/
class TopTicketLessPresenter(val topTicketLessView: TopTicketLessView) {

    /**
     * Every server call goes through this accessor, and each result comes back to a callback on
     * this presenter rather than as a return value.
     */
    private val webAccessor = WebAccessor()
    private var dbUtil = DBUtil()
    private val ekinetUtil = EkiNetUtil()
    private val dateUtil = DateUtil()

    /**
     * Accessors for the three master tables that insertMasterList rebuilds in full whenever the
     * server's master version differs.
     */
    private val mSystemInfosAccessor = MSystemInfosAccessor()
    private val mStationsAccessor = MStationsAccessor()
    private val mRoutesAccessor = MRoutesAccessor()

    /**
     * Read in onLatestBooking to list the newest ticketless favorites.
     */
    private val tFavoritesAccessor = TFavoritesAccessor()

    /**
     * 表示
     */
    fun initDisplay() {
        // 起動中フラグ（Top画面）
        val temporaryHold = CustomApplication.instance.temporaryHold
        // Set before any request so other code can tell the top screen is still loading. It is
        // cleared only at the end of onLatestBooking.
        temporaryHold.isTopIniting = true

        // 共通エラー
        checkCommonError()

        val request = VersionInfoRequestBean()
        request.eventId = "SPAFJ100-1"

        // The answer arrives in onVersionInfo, which decides whether master data must be fetched
        // first.
        webAccessor.versionInfo(request,{ res -> this.onVersionInfo(res) }, false)
    }

    private fun onVersionInfo(resBean: VersionInfoResponseBean) {

        // Flattens the key/value list into a map so the master version can be found by key. With
        // duplicate keys the later entry wins, and a null entry, key or value throws.
        val map = mutableMapOf<String, String>()
        if (resBean.versionInfo != null) {
            resBean.versionInfo!!.forEach {
                val key = it?.key!!
                val value = it?.value!!
                map[key] = value
            }
        }

        // Only a successful response must carry this key; its absence then throws below.
        val serverVersion = map[Const.ExternalConfigKey.MasterDataVersion.value]

        // "0" means success. Any other code is passed with the interface id to the shared error
        // handler, and its result is ignored here.
        if ("0" != resBean.retCode) {
            ekinetUtil.getApiErrorControlInfo(
                "IF-027",
                resBean.retCode!!,
                resBean.msgId!!,
                resBean.errCode ?: ""
            )
        } else if (ekinetUtil.checkMasterVersion(serverVersion
                    ?: throw RuntimeException("no value for ${Const.ExternalConfigKey.MasterDataVersion.value}")) == false) {
            // The stored master version does not match the server's, so the tables are refreshed
            // before the message step.
            reversalMasterList()
        } else {
            //マスタのバージョンが一致する場合
            //マスタ更新不要のため、えきねっとメッセージ取得へ進む
            fetchEkinetMessage()
        }

    }

    /**
     * マスタデータ取得
     */
    private fun reversalMasterList() {
        val request = MasterListRequestBean()
        request.eventId = "SPAFJ100-1"

        // The response goes to onMasterList, where only a "0" retCode writes to the database.
        webAccessor.masterList(request, { res -> this.onMasterList(res) }, false)
    }

    /**
     * マスタデータ取得後処理
     */
    private fun onMasterList(resBean: MasterListResponseBean) {

        // On error the chain stops here, so the message and latest-booking steps do not run.
        if ("0" != resBean.retCode) {
            ekinetUtil.getApiErrorControlInfo(
                "IF-004",
                resBean.retCode!!,
                resBean.msgId!!,
                resBean.errCode ?: ""
            )
        } else {
            // マスタ更新
            insertMasterList(resBean)
        }

    }

    /**
     * マスタDB登録
     */
    private fun insertMasterList(resBean: MasterListResponseBean) {

        // 路線マスタ登録
        insertMRoutes(resBean)
        // 駅マスタ登録
        insertMStations(resBean)
        // システム情報マスタ登録
        insertMSystemInfos(resBean)

        //えきねっとメッセージ取得へ
        fetchEkinetMessage()

    }

    /**
     * 路線マスタ登録
     */
    private fun insertMRoutes(resBean: MasterListResponseBean) {

        // The table is cleared first so it holds exactly the rows of this response, with no
        // leftovers from the old master.
        mRoutesAccessor.deleteTable()

        // 路線マスタデータリスト
        val listMRoutesEntity = mutableListOf<MRoutes>()

        // 路線マスタデータ設定
        for (index in 0 until resBean.trainInfo!!.size) {
            // 路線マスタデータインスタンス生成
            val insertData = MRoutes()

            // groupName is copied as is, while the other text fields fall back to an empty string
            // when null.
            insertData.groupName = resBean.trainInfo!![index].groupName
            insertData.categoryName = resBean.trainInfo!![index].categoryName ?: ""
            insertData.categoryCode = resBean.trainInfo!![index].categoryCode ?: ""
            insertData.trainName = resBean.trainInfo!![index].trainName ?: ""
            // ticketType must be a numeric string. A null value or text such as "A" throws instead
            // of being skipped.
            insertData.ticketType = Integer.parseInt(resBean.trainInfo!![index].ticketType!!)

            LogUtil.debug("MRouteInsertData groupName:" + insertData.groupName + ", categoryName:" + insertData.categoryName
                    + ",categoryCode:" + insertData.categoryCode + ", trainName:" + insertData.trainName + ", ticketType:" + insertData.ticketType)

            // All rows are gathered first and then written in one insertAll call.
            listMRoutesEntity.add(insertData)
        }

        // 路線マスタ登録
        mRoutesAccessor.insertAll(listMRoutesEntity)

    }

    /**
     * 駅マスタ登録
     */
    private fun insertMStations(resBean: MasterListResponseBean) {

        // Same pattern as the route master: clear, build every row, then insert them all together.
        mStationsAccessor.deleteTable()

        // 駅マスタデータリスト
        val listMStationsEntity = mutableListOf<MStations>()

        // 駅マスタデータ設定
        for (index in 0 until resBean.stationInfo!!.size) {
            // 駅マスタデータインスタンス生成
            val insertData = MStations()

            insertData.categoryName = resBean.stationInfo!![index].categoryName ?: ""
            insertData.stationName = resBean.stationInfo!![index].stationName ?: ""
            // The response field stationDispName is stored as stationDisplayName.
            insertData.stationDisplayName = resBean.stationInfo!![index].stationDispName ?: ""

            LogUtil.debug("MStationInsertData categoryName:" + insertData.categoryName + ", stationName:" + insertData.stationName
                    + ", stationDisplayName:" + insertData.stationDisplayName)

            listMStationsEntity.add(insertData)
        }

        // 駅マスタ登録
        mStationsAccessor.insertAll(listMStationsEntity)

    }

    /**
     * システム情報マスタ登録
     */
    private fun insertMSystemInfos(resBean: MasterListResponseBean) {

        // The system-info master is rebuilt the same way. Each key/value pair becomes one row
        // named by its key.
        mSystemInfosAccessor.deleteTable()

        // システム情報マスタデータリスト
        val listMSystemInfosEntity = mutableListOf<MSystemInfos>()

        // システム情報マスタデータ設定
        for (index in 0 until resBean.systemInfo!!.size) {
            // システム情報マスタデータインスタンス生成
            val insertData = MSystemInfos()

            insertData.systemInfoName = resBean.systemInfo!![index].key ?: ""
            insertData.value = resBean.systemInfo!![index].value ?: ""

            LogUtil.debug("MSystemInfoInsertData systemInfoName:" + insertData.systemInfoName + ", value:" + insertData.value)

            listMSystemInfosEntity.add(insertData)
        }

        // システム情報マスタ登録
        mSystemInfosAccessor.insertAll(listMSystemInfosEntity)

    }

    /**
     * えきねっとメッセージ取得
     */
    private fun fetchEkinetMessage() {
        val requestData = EkiNetMessageRequestBean()
        // Reached either straight after a matching version or after the master tables are
        // rewritten.
        webAccessor.ekinetMessage(requestData,{ res -> this.onEkinetMessage(res) }, false)
    }

    private fun onEkinetMessage(ekinetMessageResponse: EkiNetMessageResponseBean) {
        // The response body is script text. A null body throws here.
        val javascriptText = ekinetMessageResponse.string!!

        // The notice is set only when getFaultFlg finds "off". In every case the chain goes on to
        // the latest booking.
        if (getFaultFlg(javascriptText)) {
            topTicketLessView!!.setNotice(getNoticeMessage(javascriptText))
        }
        // 最新のご予約情報取得へ
        val requestData = LatestBookingRequestBean()
        // Needs a logged-in user id in temporaryHold. A null id throws before the request is sent.
        requestData.userId = CustomApplication.instance.temporaryHold.userId!!
        requestData.isTicketLess = true
        requestData.eventId = "SPAFJ100-1"

        webAccessor.latestBooking(requestData, { res -> this.onLatestBooking(res) }, true)
    }

    private fun getFaultFlg(ekinetMessage: String): Boolean {
        // Takes the first match that starts at the marker text in the script, then reads the flag
        // from that segment.
        val ekinetMsgRegex = Regex("""障害時テキスト([^障害時テキスト]*)""")

        val ekinetMsgMatchResult = ekinetMsgRegex.find(ekinetMessage, 0)
        // If there is no match, the safe-call chain gives null, and toString turns it into the
        // text "null".
        val exinetMsg = ekinetMsgMatchResult?.groups?.get(0)?.value.toString()

        // Captures what follows the first "//" in the segment, up to the next ";". The check is
        // true only if that text contains "off". With "null" as input nothing matches, so the
        // result is false.
        val faultFlgRegex = Regex("""//([^;]*)""")
        val faultFlgMatchResult = faultFlgRegex.find(exinetMsg!!, 0)

        val faultFlg = faultFlgMatchResult?.groups?.get(0)?.value.toString()
        return faultFlg!!.contains("off")
    }

    private fun getNoticeMessage(ekinetMessage: String): String {
        // txt[1] = '...'; のお知らせ文言を取得し、空のリンク先を差し替える

        // JavaScriptでお知らせメッセージがセットされた状態でregexは動作する
        val noticeRegex = Regex("""\s*txt\[1\]\s*=\s*'(.*)'\s*;""")

        // The dot does not cross line breaks, so the capture is the rest of the txt[1] line up to
        // the last quote before a semicolon.
        val noticeMsgWithUriMatchResult = noticeRegex.find(ekinetMessage, 0)
        val noticeMsgWithUri = noticeMsgWithUriMatchResult?.groups?.get(1)?.value.toString()
        val hrefRegex = Regex("<a href=\"\"")

        // Every empty link target in the notice is filled. For example, <a href=""> becomes <a
        // href="X"> when the script holds emgLinkSP = 'X';.
        return noticeMsgWithUri!!.replace(hrefRegex, "<a href=\"${getEkinetEmgLink(ekinetMessage)}\"")
    }

    private fun getEkinetEmgLink(value: String):String {
        // The lazy group stops at the first "';" after emgLinkSP. With no such assignment the
        // result is the text "null".
        val urlRegex = Regex("""emgLinkSP = '(.+?)';""")
        val matchResult = urlRegex.find(value,0)
        return matchResult?.groups?.get(1)?.value.toString()
    }

    /**
     * 最新のご予約情報取得後処理
     */
    private fun onLatestBooking(resBean: LatestBookingResponseBean) {
        // "-1" shows the prompt to register a new reservation. "0" stores the booking for the
        // details screen before showing it. Any other code goes to the error handler, and
        // favorites are still loaded afterwards.
        when (resBean.retCode) {
            // エラー
            "-1" -> {
                topTicketLessView!!.setRegisterNewReserve()
            }
            // 正常
            "0" -> {
                // Must run before setReserveInfo so the details bean in temporaryHold matches the
                // booking on display.
                setBookingDetailBean(resBean)
                topTicketLessView!!.setReserveInfo(resBean)
            }
            else -> {
                // 共通エラー
                ekinetUtil.getApiErrorControlInfo(
                    "IF-001",
                    resBean.retCode!!,
                    resBean.msgId!!,
                    resBean.errCode ?: ""
                )
            }
        }

        // とってきたおきにいりから１番新しい3つのみ表す
        val selector = mapOf(
            "ticketType" to Const.TicketType.TICKET_LESS.value
        )
        val sortList = listOf(
            Pair("latestUseDate", Sort.DESCENDING)
        )
        // Only ticketless favorites, newest latestUseDate first, at most 3 rows.
        val favorites = tFavoritesAccessor.selectAll(selector,sortList, 3L)

        // With no favorites, displayFavorites is not called.
        if (favorites.isNotEmpty()) {
            val copyUtil = CopyUtil()
            val faviriteInfoBeanList = mutableListOf<FavoriteInfoBean>()
            // Each database row is copied into a new FavoriteInfoBean, so the view gets view
            // beans, not entities.
            favorites.forEach { faviriteInfoBeanList.add(copyUtil.copyNewInstance(it, FavoriteInfoBean::class.java)) }
            topTicketLessView.displayFavorites(faviriteInfoBeanList)
        }

        // 起動中フラグ解除
        val temporaryHold = CustomApplication.instance.temporaryHold
        // Reached on every latest-booking result, including errors, which ends the startup state.
        temporaryHold.isTopIniting = false

    }

    /**
     * 最新のご予約情報
     */
    private fun setBookingDetailBean(resBean: LatestBookingResponseBean) {

        // 予約詳細画面で使用する情報を保持
        val bookingDetailsTicketLessBean = BookingDetailsTicketLessBean()
        // Zero-pads each part. For example, month 3 and day 9 become "03" and "09" in the date
        // text that toParseYMD reads.
        val departureDateTimeString = String.format("%04d/%02d/%02d", resBean.year, resBean.month, resBean.day)
        val departureDateTime = dateUtil.toParseYMD(departureDateTimeString)
        // A null bookNumber throws before the bean is stored, so temporaryHold keeps its earlier
        // details bean.
        bookingDetailsTicketLessBean.bookNumber = resBean.bookNumber!!
        bookingDetailsTicketLessBean.departureDatetime = departureDateTime
        val temporaryHold = CustomApplication.instance.temporaryHold
        temporaryHold.bookingDetailsTicketLessBean = bookingDetailsTicketLessBean

    }

    /**
     * お気に入りの仮押さえトライ
     */
    fun tryTentativeReservationWithSeatInquiry(favoriteInfo: FavoriteInfoBean) {

        // The request is built before the auth check runs, then sent.
        val req = createRequestBean(favoriteInfo)

        // 共通エラーチェック(セッションタイムアウトチェック)
        checkCommonError()

        // favoriteInfo is captured in the callback so the result handler can hand it on to the
        // confirm screen or the error dialog.
        webAccessor.tentativeReservationWithSeatInquiry(req, { res -> this.onTentativeReservationWithSeatInquiry(favoriteInfo, res) }, true)
    }

    private fun onTentativeReservationWithSeatInquiry(favoriteInfo: FavoriteInfoBean, resBean: TentativeReservationWithSeatInquiryResponseBean) {

        // On "0" the held seat is saved for the confirm screen. Otherwise the shared handler
        // decides whether a dialog is shown.
        if ("0" == resBean.retCode) {

            // 機器連携用情報を取得する
            val multiSeatHoldResponse = getMultiSeatHoldBean(resBean)

            // Both values are stored before navigating, so they are in place when
            // goToFaoriteConfirm opens the next screen.
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.favoriteInfo = favoriteInfo
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.multiSeatHoldResponse = multiSeatHoldResponse

            // お気に入り確認画面に遷移
            topTicketLessView.goToFaoriteConfirm()

        } else {
            val ret = ekinetUtil.getApiErrorControlInfo(
                "IF-022",
                resBean.retCode!!,
                resBean.msgId!!,
                resBean.errCode ?: ""
            )
            // A null first value counts as false, so then no dialog is shown. The dialog shows the
            // handler's message with yes/no labels and receives the favorite.
            if (true == ret.first) {
                val instance = CustomApplication.instance
                topTicketLessView.showErrorDialog(
                    ret.second, instance.getString(R.string.common_confirm_dialog_yes), instance.getString(R.string.common_confirm_dialog_no), favoriteInfo
                )
            }
        }
    }

    /**
     * 機器連携用情報を取得する
     */
    private fun getMultiSeatHoldBean(resBean: TentativeReservationWithSeatInquiryResponseBean): MultiSeatHoldResponseBean {
        // Recasts the single-seat inquiry result into the multi-seat shape, with a list of exactly
        // one seat.
        val multiSeatHoldResponse = MultiSeatHoldResponseBean()
        val seatInfo = MultiSeatHoldResponseBean.SeatInfo()

        multiSeatHoldResponse.retCode = resBean.retCode
        seatInfo.purchasable = true
        seatInfo.groupNo = resBean.groupNo!!
        seatInfo.bookNumber = resBean.bookNumber!!
        seatInfo.year = resBean.year!!
        seatInfo.month = resBean.month!!
        seatInfo.day = resBean.day!!
        seatInfo.week = resBean.week!!
        // With one seat, the per-seat price is the booking's total price.
        seatInfo.unitPrice = resBean.totalPrice!!
        seatInfo.reservationUpdateDatetime = resBean.reservationUpdateDatetime!!
        seatInfo.minDepartureDatetime = resBean.minDepartureDatetime!!
        seatInfo.vehicleNo = resBean.vehicleNo!!
        // The row number and column are stored as seatNumber and seatAlphabet.
        seatInfo.seatNumber = resBean.seatRowNo!!
        seatInfo.seatAlphabet = resBean.seatColumn!!
        multiSeatHoldResponse.seatInfoList = arrayListOf(seatInfo)
        multiSeatHoldResponse.personType = resBean.personType
        multiSeatHoldResponse.person = resBean.person
        multiSeatHoldResponse.trainName = resBean.trainName
        multiSeatHoldResponse.displayTrainName = resBean.displayTrainName
        multiSeatHoldResponse.departureStationName = resBean.departureStationName
        multiSeatHoldResponse.arrivalStationName = resBean.arrivalStationName
        multiSeatHoldResponse.departureTime = resBean.departureTime
        multiSeatHoldResponse.arrivalTime = resBean.arrivalTime
        multiSeatHoldResponse.seatType = resBean.seatType
        // The ticket class comes from the first subtotal entry. A null or empty subtotal list
        // throws.
        multiSeatHoldResponse.ticketClass = resBean.subtotal!![0].ticket
        multiSeatHoldResponse.cardNumber = resBean.cardNumber
        multiSeatHoldResponse.cardClass = resBean.cardClass
        multiSeatHoldResponse.cardNominee = resBean.cardNominee
        multiSeatHoldResponse.totalPrice = resBean.totalPrice
        multiSeatHoldResponse.msgId = resBean.msgId
        multiSeatHoldResponse.errCode = resBean.errCode ?: ""

        return multiSeatHoldResponse
    }

    /**
     * お気に入りから仮押さえ(座席照会付き)のリクエストを生成する。
     */
    private fun createRequestBean(favoriteInfo: FavoriteInfoBean): TentativeReservationWithSeatInquiryRequestBean {

        val requestData = TentativeReservationWithSeatInquiryRequestBean()

        // The request is always for one adult and no children, travelling on the terminal's
        // current date.
        requestData.userId = CustomApplication.instance.temporaryHold.userId
        requestData.categoryCode = ekinetUtil.getCategoryCodeTicketless(favoriteInfo.categoryName)
        requestData.trainName = ekinetUtil.toHexStr(favoriteInfo.trainName)
        requestData.trainNumber = favoriteInfo.trainNumber
        requestData.trainUpDown = favoriteInfo.trainUpDown
        // The terminal date text is joined with the favorite's time and seconds. For example, a
        // departureTime of "09:07" gives "<date> 09:07:00" before parsing.
        requestData.departureDatetime = dateUtil.toParseYMDhms(dateUtil.toFormatYMD(dateUtil.getTerminalDate()) + " " + favoriteInfo.departureTime + ":00")
        requestData.arrivalDatetime = dateUtil.toParseYMDhms(dateUtil.toFormatYMD(dateUtil.getTerminalDate()) + " " + favoriteInfo.arrivalTime + ":00")
        requestData.departureStationName = favoriteInfo.departureStationName
        requestData.arrivalStationName = favoriteInfo.arrivalStationName
        requestData.menuId = Const.MenuId.NORMAL_RESERVATION.value
        requestData.preReservationFlag = Const.BookingFlag.NORMAL.value
        requestData.adultNumber = 1
        requestData.childNumber = 0
        requestData.equipmentType = favoriteInfo.equipmentType

        // Seat position, row and car are sent only for favorites with a specified seat. In that
        // case a null seatNumber throws.
        if (favoriteInfo.seatSelect == Const.SeatSelect.SPECIFY.value) {
            requestData.seatPos = favoriteInfo.seatAlphabet
            requestData.seatBlock = favoriteInfo.seatNumber!!.toString()
            requestData.vehicleNumber = favoriteInfo.vehicleNumber
        }

        requestData.nonSmoking = favoriteInfo.nonSmoking
        requestData.eventId = "SPAFJ100-14"

        return requestData

    }

    /**
     * 検索(列車選択)画面用の情報を詰めるBeanを生成
     */
    fun setSearchRouteTicketLessBean(favoriteInfo: FavoriteInfoBean) {

        // 検索(列車選択)画面用の情報を詰めるBeanを生成
        val searchRouteTicketLessBean = SearchRouteTicketLessBean()

        // Fills the bean from the favorite and stores it in temporaryHold for the train-selection
        // screen.
        searchRouteTicketLessBean.groupName = favoriteInfo.groupName
        searchRouteTicketLessBean.categoryName = favoriteInfo.categoryName
        searchRouteTicketLessBean.departureStationName = favoriteInfo.departureStationName
        searchRouteTicketLessBean.arrivalStationName = favoriteInfo.arrivalStationName
        // The favourite's time is rounded down to a 5-minute step so it lines up with the train
        // list's times, e.g. 9:07 becomes "09:05", as HH:mm like every reader of the bean.
        searchRouteTicketLessBean.departureTime = dateUtil.getHourAndMinuteSetCalendar(favoriteInfo.departureTime).let {
            // 表示する出発時刻が分まであって、全列車表示に表示する出発時刻が5.10...のようになっているから
            ekinetUtil.roundDownMinutes(5, it).toFormat("HH:mm")
        }
        // The train-selection bean takes the display train name, not trainName.
        searchRouteTicketLessBean.trainNameDisplayed = favoriteInfo.displayTrainName

        // 出発日は端末日付
        searchRouteTicketLessBean.departureDate = dateUtil.getTerminalDate()

        val temporaryHold = CustomApplication.instance.temporaryHold
        temporaryHold.searchRouteTicketLessBean = searchRouteTicketLessBean

    }

    /**
     * カレンダー画面用の情報を詰めるBeanを生成
     */
    fun setCalendarTicketLessBean(favoriteInfo: FavoriteInfoBean) {
        // カレンダー画面用の情報を詰めるBeanを生成
        val calendarTicketLessBean = CalendarTicketLessBean()

        // The calendar screen gets the whole favorite and reads from it what it needs.
        calendarTicketLessBean.favoriteInfoBean = favoriteInfo

        val temporaryHold = CustomApplication.instance.temporaryHold
        temporaryHold.calendarTicketLessBean = calendarTicketLessBean
    }

    /**
     * 共通エラー
     */
    private fun checkCommonError() {
        // Called before the version request and before the seat hold, so both start only after the
        // auth check.
        ekinetUtil.checkAuthStatus()
    }

}
