/*
 * Sends purchase and cancellation requests for seats in a multi-seat hold response, and saves a
 * favorite's details back to the local database. Both server paths work the same way: the auth
 * status is checked, the purchasable seats become parallel lists, the user ID comes from the
 * application's temporary hold, and the callback checks the response code before acting. On a
 * non-"0" code the error goes to the shared API error handler and the view stays put. After a
 * successful purchase the view moves to the completion screen. After a successful cancellation all
 * session info is deleted before the view returns to the top screen.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import java.util.Date

import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.FavoriteConfirmTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteConfirmTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.MultiReservationCancellationRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiReservationCancellationResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class FavoriteConfirmTicketLessPresenter(val view: FavoriteConfirmTicketLessView) {

    /**
     * Each presenter instance creates its own web accessor, favorites accessor and utility object.
     */
    private val webAccessor = WebAccessor()
    private val tFavoritesAccessor = TFavoritesAccessor()
    private val ekiNetUtil = EkiNetUtil()

    /**
     * 複数予約確定(予約)
     */
    fun tryMultiReservationConfirm(favoriteConfirmTicketLessBean: FavoriteConfirmTicketLessBean) {
        // The auth check runs before any request is built or sent.
        ekiNetUtil.checkAuthStatus()
        //複数座席予約（予約）要求コンテンツ
        val multiSeatPurchaseRequestBean = MultiSeatPurchaseRequestBean()
        //複数座席確保応答の情報をセット
        val groupNoList = mutableListOf<Int>()
        // The lists are filled in lockstep, so index i in each refers to the same seat group. For
        // example, seats [A purchasable, B not, C purchasable] give groupNoList [A.groupNo,
        // C.groupNo].
        val reservationUpdateDatetimeList = mutableListOf<String>()
        val minDepartureDatetimeList = mutableListOf<String>()
        // A null seatInfoList throws here. An empty list, or one with no purchasable seats, sends
        // empty lists.
        for (seatInfo in favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList!!) {
            //予約可能フラグ
            if (seatInfo.purchasable) {
                //予約可能フラグが有効な場合のみ
                groupNoList.add(seatInfo.groupNo)
                // A purchasable seat with a null datetime throws, so nothing is sent.
                reservationUpdateDatetimeList.add(seatInfo.reservationUpdateDatetime!!)
                minDepartureDatetimeList.add(seatInfo.minDepartureDatetime!!)
            }
        }
        // toList hands the request read-only copies of the collected lists.
        multiSeatPurchaseRequestBean.groupNoList = groupNoList.toList()
        multiSeatPurchaseRequestBean.reservationUpdateDatetimeList = reservationUpdateDatetimeList.toList()
        multiSeatPurchaseRequestBean.minDepartureDatetimeList = minDepartureDatetimeList.toList()
        //ユーザID
        multiSeatPurchaseRequestBean.userId = CustomApplication.instance.temporaryHold.userId
        //画面ID
        multiSeatPurchaseRequestBean.menuId = "1"
        //イベントID
        multiSeatPurchaseRequestBean.eventId = "SPAFJ112-8"
        // The lambda receives the purchase response when the call completes. Navigation happens
        // only inside goFavoriteCompleteTicketLess.
        webAccessor.multiSeatPurchase(multiSeatPurchaseRequestBean, {
            //レスポンスデータ取得完了
            goFavoriteCompleteTicketLess(it)
        }, true)
    }

    private fun goFavoriteCompleteTicketLess(response: MultiSeatPurchaseResponseBean) {
        // Any retCode other than "0" is handled as an error and returns without navigating.
        if (response.retCode != "0") {
            //接続先エラーコードチェック
            ekiNetUtil.getApiErrorControlInfo("IF-007", response.retCode!!, response.msgId!!, response.errCode ?: "")
            return
        }
        view.goToFavoriteCompleteTicketLess(response)
    }

    /**
     * お気に入りDBを更新
     */
    fun updateFavoriteDb(favoriteInfo: FavoriteInfoBean, date: Date): Int {
        // 引数のオブジェクトを簡略化
        val tFavorite = TFavorites()
        // The new entity carries the favorite's id, which the accessor's update uses to identify
        // the row.
        tFavorite.id = favoriteInfo.id
        tFavorite.groupName = favoriteInfo.groupName
        tFavorite.categoryName = favoriteInfo.categoryName
        tFavorite.trainName = favoriteInfo.trainName
        tFavorite.displayTrainName = favoriteInfo.displayTrainName
        tFavorite.trainNumber = favoriteInfo.trainNumber
        tFavorite.trainUpDown = favoriteInfo.trainUpDown
        tFavorite.departureStationName = favoriteInfo.departureStationName
        tFavorite.arrivalStationName = favoriteInfo.arrivalStationName
        tFavorite.arrivalTime = favoriteInfo.arrivalTime
        tFavorite.departureTime = favoriteInfo.departureTime
        tFavorite.vehicleNumber = favoriteInfo.vehicleNumber
        tFavorite.seatNumber = favoriteInfo.seatNumber
        tFavorite.seatAlphabet = favoriteInfo.seatAlphabet
        tFavorite.seatSelect = favoriteInfo.seatSelect
        tFavorite.ticketType = favoriteInfo.ticketType
        tFavorite.equipmentType = favoriteInfo.equipmentType
        tFavorite.nonSmoking = favoriteInfo.nonSmoking
        tFavorite.hasTicket = favoriteInfo.hasTicket
        tFavorite.dayType = favoriteInfo.dayType
        // The caller's date replaces the bean's own latestUseDate. The list presenter sorts by
        // this field in descending order, so an updated favorite moves toward the top.
        tFavorite.latestUseDate = date

        // お気に入りDBへお気に入り情報を更新
        return tFavoritesAccessor.update(tFavorite)
    }

    /**
     * 複数予約取消
     */
    fun cancelMultiReservation(multiSeatHoldResponse: MultiSeatHoldResponseBean) {
        ekiNetUtil.checkAuthStatus()
        // 複数座席予約取消要求情報
        val multiReservationCancellationRequestBean = MultiReservationCancellationRequestBean()
        //複数座席確保応答の情報をセット
        val groupNoList = mutableListOf<Int>()
        val reservationUpdateDatetimeList = mutableListOf<String>()
        // This loop matches the purchase loop but does not collect minDepartureDatetime.
        for (seatInfo in multiSeatHoldResponse.seatInfoList!!) {
            //予約可能フラグ
            if (seatInfo.purchasable) {
                //予約可能フラグが有効な場合のみ
                groupNoList.add(seatInfo.groupNo)
                reservationUpdateDatetimeList.add(seatInfo.reservationUpdateDatetime!!)
            }
        }
        multiReservationCancellationRequestBean.groupNoList = groupNoList.toList()
        multiReservationCancellationRequestBean.reservationUpdateDatetimeList = reservationUpdateDatetimeList.toList()
        //ユーザID
        multiReservationCancellationRequestBean.userId = CustomApplication.instance.temporaryHold.userId
        //画面ID
        multiReservationCancellationRequestBean.menuId = "1"
        //イベントID
        multiReservationCancellationRequestBean.eventId = "SPAFJ112-10"
        // The cancellation response is routed through goTopTicketLess before any navigation.
        webAccessor.multiReservationCancellation(multiReservationCancellationRequestBean, {
            //レスポンスデータ取得完了
            goTopTicketLess(it)
        }, true)
    }

    /**
     * TOP画面へ行く
     */
    private fun goTopTicketLess(response: MultiReservationCancellationResponseBean) {
        if (response.retCode != "0") {
            //接続先エラーコードチェック
            ekiNetUtil.getApiErrorControlInfo("IF-005", response.retCode!!, response.msgId!!, response.errCode ?: "")
            return
        }
        // Session info is cleared only after a successful cancellation. On an error it is kept.
        ekiNetUtil.deleteAllSessionInfo()
        view.goToTopTicketLess()
    }
}
