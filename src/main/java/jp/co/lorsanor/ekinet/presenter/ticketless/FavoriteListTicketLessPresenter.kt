/*
 * Serves the ticketless favorites list screen. It reads and deletes favorites in the local
 * database and starts a tentative reservation for a chosen favorite. getFavoriteInfoList queries
 * favorites of the ticketless type, newest latestUseDate first, and copies each entity into a view
 * bean. tryTentativeReservationWithSeatInquiry builds a request from a favorite's stored train,
 * stations and times, dated with the terminal's current date. It asks for one adult and adds seat
 * position fields only when the favorite specifies a seat. The response callback sends the view
 * either to route search or to the confirmation screen.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import io.realm.Sort

import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.FavoriteListTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class FavoriteListTicketLessPresenter(val favoriteListView: FavoriteListTicketLessView) {

    private val webAccessor = WebAccessor()
    private val ekiNetUtil = EkiNetUtil()
    private val tFavoritesAccessor = TFavoritesAccessor()

    /**
     * ﾁｹｯﾄﾚｽお気に入り一覧を取得
     */
    fun getFavoriteInfoList(): List<FavoriteInfoBean> {
        // The sort key string must match the entity's property name. DESCENDING puts the most
        // recently used favorite first.
        val orderByPair = Pair("latestUseDate", Sort.DESCENDING)
        // 検索条件
        val filters = mapOf("ticketType" to Const.TicketType.TICKET_LESS.value)
        // お気に入りDB検索
        val selectTFavoritesList = tFavoritesAccessor.selectAll(filters, listOf(orderByPair), 20)
        // 画面返却用
        val retViewList = mutableListOf<FavoriteInfoBean>()

        // DBより取得したお気に入り情報を画面用のオブジェクトへ詰め直し
        for (selectTFavorites in selectTFavoritesList) {
            // Fields are copied one by one. A new entity field must be added here and in
            // FavoriteConfirmTicketLessPresenter.updateFavoriteDb, or it will not round-trip.
            val retView = FavoriteInfoBean()
            retView.id = selectTFavorites.id
            retView.groupName = selectTFavorites.groupName
            retView.categoryName = selectTFavorites.categoryName
            retView.trainName = selectTFavorites.trainName
            retView.displayTrainName = selectTFavorites.displayTrainName
            retView.trainNumber = selectTFavorites.trainNumber
            retView.trainUpDown = selectTFavorites.trainUpDown
            retView.departureStationName = selectTFavorites.departureStationName
            retView.arrivalStationName = selectTFavorites.arrivalStationName
            retView.arrivalTime = selectTFavorites.arrivalTime
            retView.departureTime = selectTFavorites.departureTime
            retView.vehicleNumber = selectTFavorites.vehicleNumber
            retView.seatNumber = selectTFavorites.seatNumber
            retView.seatAlphabet = selectTFavorites.seatAlphabet
            retView.seatSelect = selectTFavorites.seatSelect
            retView.ticketType = selectTFavorites.ticketType
            retView.equipmentType = selectTFavorites.equipmentType
            retView.nonSmoking = selectTFavorites.nonSmoking
            retView.hasTicket = selectTFavorites.hasTicket
            retView.dayType = selectTFavorites.dayType
            retView.latestUseDate = selectTFavorites.latestUseDate
            retViewList.add(retView)
        }
        // If no rows match, an empty list is returned.
        return retViewList
    }

    /**
     * ﾁｹｯﾄﾚｽお気に入り一覧を削除
     */
    fun deleteFavoriteInfoList(favoriteInfo: FavoriteInfoBean?): Int {
        // 引数のオブジェクトを簡略化
        val tFavorite = TFavorites()
        // A null favoriteInfo throws here. Only the id is set, because deleteById needs just the
        // key.
        tFavorite.id = favoriteInfo!!.id
        return tFavoritesAccessor.deleteById(tFavorite)
    }

    /**
     * 仮予約
     */
    fun tryTentativeReservationWithSeatInquiry(favoriteInfo: FavoriteInfoBean?) {
        // The auth check runs before the request is built.
        ekiNetUtil.checkAuthStatus()
        // 予約(予約)要求情報を構築
        val tentativeReservationWithSeatInquiryRequestBean = TentativeReservationWithSeatInquiryRequestBean()
        //ユーザID
        tentativeReservationWithSeatInquiryRequestBean.userId = CustomApplication.instance.temporaryHold.userId
        //列車種別コード
        tentativeReservationWithSeatInquiryRequestBean.categoryCode = ekiNetUtil.getCategoryCodeTicketless(favoriteInfo?.categoryName!!)
        //列車名(Hex)
        tentativeReservationWithSeatInquiryRequestBean.trainName = ekiNetUtil.toHexStr(favoriteInfo.trainName)
        //列車番号
        tentativeReservationWithSeatInquiryRequestBean.trainNumber = favoriteInfo.trainNumber
        //上下区別
        tentativeReservationWithSeatInquiryRequestBean.trainUpDown = favoriteInfo.trainUpDown
        //発車日時
        tentativeReservationWithSeatInquiryRequestBean.departureDatetime = DateUtil().toParseYMDhms(DateUtil().toFormatYMD(DateUtil().getTerminalDate()) + " " + favoriteInfo.departureTime + ":00")
        //着車日時
        tentativeReservationWithSeatInquiryRequestBean.arrivalDatetime = DateUtil().toParseYMDhms(DateUtil().toFormatYMD(DateUtil().getTerminalDate()) + " " + favoriteInfo.arrivalTime + ":00")
        //発駅名
        tentativeReservationWithSeatInquiryRequestBean.departureStationName = favoriteInfo.departureStationName
        //着駅名
        tentativeReservationWithSeatInquiryRequestBean.arrivalStationName = favoriteInfo.arrivalStationName
        //画面ID
        tentativeReservationWithSeatInquiryRequestBean.menuId = Const.MenuId.NORMAL_RESERVATION.value
        //仮予約フラグ
        tentativeReservationWithSeatInquiryRequestBean.preReservationFlag = Const.BookingFlag.NORMAL.value
        //大人枚数
        tentativeReservationWithSeatInquiryRequestBean.adultNumber = 1
        //子供枚数
        tentativeReservationWithSeatInquiryRequestBean.childNumber = 0
        //車両種別コード
        tentativeReservationWithSeatInquiryRequestBean.equipmentType = favoriteInfo.equipmentType

        // Seat position, block and vehicle are set only for a specified seat. Otherwise they keep
        // the request bean's defaults. Here a null seatNumber throws.
        if (favoriteInfo.seatSelect == Const.SeatSelect.SPECIFY.value) {
            // 座席が選択されている場合はセット
            //座席位置
            tentativeReservationWithSeatInquiryRequestBean.seatPos = favoriteInfo.seatAlphabet
            //座席番号
            tentativeReservationWithSeatInquiryRequestBean.seatBlock = favoriteInfo.seatNumber!!.toString()
            //車両番号
            tentativeReservationWithSeatInquiryRequestBean.vehicleNumber = favoriteInfo.vehicleNumber
        }
        //禁煙
        tentativeReservationWithSeatInquiryRequestBean.nonSmoking = favoriteInfo.nonSmoking
        //イベントID
        tentativeReservationWithSeatInquiryRequestBean.eventId = "SPAFJ110-2"
        // The favorite is captured by the lambda so the response handler can pass it on to route
        // search.
        webAccessor.tentativeReservationWithSeatInquiry(tentativeReservationWithSeatInquiryRequestBean, {
            //レスポンスデータ取得完了
            goFavoriteConfirmTicketLess(favoriteInfo, it)
        }, true)
    }

    /**
     * ﾁｹｯﾄﾚｽお気に入り決済確定画面へ行く
     */
    private fun goFavoriteConfirmTicketLess(favoriteInfo: FavoriteInfoBean,
                                            responseBean: TentativeReservationWithSeatInquiryResponseBean) {
        if (responseBean.retCode != "0") {
            // 接続先エラーコードチェック
            val errorInfo = ekiNetUtil.getApiErrorControlInfo("IF-022", responseBean.retCode!!, responseBean.msgId!!, responseBean.errCode ?: "")
            // When errorInfo.first is true, the view goes to route search with errorInfo.second
            // and the favorite. Otherwise execution continues to the confirmation screen.
            if (errorInfo.first) {
                favoriteListView.goToSearchRouteTicketLess(errorInfo.second, favoriteInfo)
                return
            }
        }
        // This is reached on a "0" retCode, or on an error whose errorInfo.first is false.
        favoriteListView.goToFavoriteConfirmTicketLess(responseBean)
    }
}
