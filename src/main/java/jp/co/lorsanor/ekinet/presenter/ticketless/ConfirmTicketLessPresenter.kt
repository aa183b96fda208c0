/*
 * Confirms or cancels a ticketless tentative reservation through the web API. Each public action
 * builds its request from the hold kept in CustomApplication.instance.temporaryHold, runs the auth
 * status check and sends the request through WebAccessor with a callback. On retCode "0", the
 * confirm callback saves the response and a new CompleteInfoBean back into that same hold before
 * moving to the complete screen. The cancel callback instead clears the login exclusive state and
 * moves to the cancel-complete screen. Any other code is passed to getApiErrorControlInfo. The
 * hold must already hold the tentative reservation and seat map beans when either action runs.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.ConfirmTicketLessView
import jp.co.lorsanor.ekinet.bean.view.CompleteInfoBean
import jp.co.lorsanor.ekinet.bean.view.SeatMapTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.ReservationCancellationRequestBean
import jp.co.lorsanor.ekinet.bean.web.ReservationCancellationResponseBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmRequestBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

import org.apache.commons.lang3.BooleanUtils

/**
 * The view is used only for the two screen transitions after a successful response.
 */
class ConfirmTicketLessPresenter(view: ConfirmTicketLessView) {

    private val view: ConfirmTicketLessView = view
    private val webAccessor: WebAccessor = WebAccessor()
    private val ekinetUtil: EkiNetUtil = EkiNetUtil()
    private val dateUtil: DateUtil = DateUtil()

    /**
     * 予約確定処理
     */
    fun tryReservationConfirm() {

        // WEB-API へ送信 するリクエストBean生成
        val requestBean: ReservationConfirmRequestBean = createReservationConfirmRequestBean()

        // 画面から実行時の共通エラーチェック
        checkCommonError()

        // The result arrives in onReservationConfirm; the trailing true is passed through to
        // WebAccessor unchanged.
        webAccessor.reservationConfirm(requestBean, this::onReservationConfirm, true)
    }

    /**
     * WEB-API へ送信 する 予約確定 リクエストBean生成
     *
     * @return ReservationConfirmRequestBean
     */
    private fun createReservationConfirmRequestBean(): ReservationConfirmRequestBean {
        val requestBean = ReservationConfirmRequestBean()

        // 仮押さえ情報取得
        val baseBean: TentativeReservationResponseBean = CustomApplication.instance.temporaryHold.tentativeReservationBean

        // groupNo and reservationUpdateDatetime identify the held reservation. Both datetimes are
        // force-unwrapped, so a hold missing them throws before anything is sent.
        requestBean.userId = CustomApplication.instance.temporaryHold.userId
        requestBean.groupNo = baseBean.groupNo
        requestBean.reservationUpdateDatetime = baseBean.reservationUpdateDatetime!!
        // The stored datetime text is parsed with toParseYMDhms; only the confirm request carries
        // it.
        requestBean.minDepartureDatetime = dateUtil.toParseYMDhms(baseBean.minDepartureDatetime!!)

        requestBean.menuId = Const.MenuId.NORMAL_RESERVATION.value
        // Confirm sends event id SPAFJ104-3, while the cancel request sends SPAFJ104-6.
        requestBean.eventId = "SPAFJ104-3"

        return requestBean
    }

    /**
     * 予約確定処理のコールバック
     *
     * @param resBean ReservationConfirmResponseBean
     */
    private fun onReservationConfirm(resBean: ReservationConfirmResponseBean) {
        // Only the exact string "0" succeeds. A null retCode falls to the else branch, which needs
        // retCode and msgId to be non-null; errCode defaults to an empty string.
        val retCode: String? = resBean.retCode

        // 処理結果判定 （0:正常）
        when (retCode) {
            "0" -> {
                // 0:正常
                // 仮押さえ情報格納
                setTemporaryHoldBean(resBean)
                // Eチケット予約完了画面へ遷移
                view.goToCompleteTicketLess()
            }
            else ->
                // 0以外:異常
                ekinetUtil.getApiErrorControlInfo("IF-017", retCode!!, resBean.msgId!!, resBean.errCode ?: "")
        }
    }

    /**
     * 予約取消
     */
    fun cancelReservation() {

        // WEB-API へ送信 するリクエストBean生成
        val requestBean: ReservationCancellationRequestBean = createReservationCancellationRequestBean()

        // 画面から実行時の共通エラーチェック
        checkCommonError()

        // The result arrives in onReservationCancellation.
        webAccessor.cancelReservation(requestBean, this::onReservationCancellation, true)
    }

    /**
     * WEB-API へ送信 する 取消 リクエストBean生成
     *
     * @return ReservationCancellationRequestBean
     */
    private fun createReservationCancellationRequestBean(): ReservationCancellationRequestBean {
        val requestBean = ReservationCancellationRequestBean()

        // 仮押さえ情報取得
        val baseBean: TentativeReservationResponseBean = CustomApplication.instance.temporaryHold.tentativeReservationBean

        requestBean.userId = CustomApplication.instance.temporaryHold.userId
        requestBean.groupNo = baseBean.groupNo
        // Unlike the confirm request, no departure datetime is sent.
        requestBean.reservationUpdateDatetime = baseBean.reservationUpdateDatetime!!

        requestBean.menuId = Const.MenuId.NORMAL_RESERVATION.value
        requestBean.eventId = "SPAFJ104-6"

        return requestBean
    }

    /**
     * 取消処理のコールバック
     *
     * @param resBean ReservationCancellationResponseBean
     */
    private fun onReservationCancellation(resBean: ReservationCancellationResponseBean) {
        val retCode: String? = resBean.retCode

        // 処理結果判定 （0:正常）
        when (retCode) {
            "0" -> {
                // 0:正常
                // 初期化処理
                initializeData()
                // 取消完了画面へ遷移
                view.goToCancelComplete()
            }
            else ->
                // 0以外:異常
                ekinetUtil.getApiErrorControlInfo("IF-016", retCode!!, resBean.msgId!!, resBean.errCode ?: "")
        }
    }

    /**
     * 初期化処理
     */
    private fun initializeData() {
        // 排他情報クリア
        CustomApplication.instance.clearLoginExclusive()
    }

    /**
     * 予約確定結果と完了画面の表示情報を仮押さえ情報に格納します。
     *
     * @param resBean ReservationConfirmResponseBean
     */
    private fun setTemporaryHoldBean(resBean: ReservationConfirmResponseBean) {

        // The full confirm response is kept in the hold and also reused below as the complete
        // screen's reserveInfo.
        CustomApplication.instance.temporaryHold.reservationConfirmBean = resBean

        val completeInfo = CompleteInfoBean()

        // 座席指定情報取得
        val seatMapTicketLessBean: SeatMapTicketLessBean = CustomApplication.instance.temporaryHold.seatMapTicketLessBean


        //予約情報設定
        completeInfo.reserveInfo = resBean
        //お知らせ情報設定
        completeInfo.groupName = seatMapTicketLessBean.groupName
        // categoryName and isSelectSeat must be non-null in the seat map bean, or this throws
        // after reservationConfirmBean was already stored.
        completeInfo.categoryName = seatMapTicketLessBean.categoryName!!
        // BooleanUtils.toInteger maps true to 1 and false to 0. CompleteTicketLessPresenter
        // compares this integer with SeatSelect SPECIFY and NON_SPECIFY.
        completeInfo.seatSelect = BooleanUtils.toInteger(seatMapTicketLessBean.isSelectSeat!!)
        //列車情報設定
        completeInfo.trainNumber = seatMapTicketLessBean.trainNumber
        // trainNumber and trainUpDown come from the seat map, not the response; addFavorite copies
        // both into the favorite.
        completeInfo.trainUpDown = seatMapTicketLessBean.trainUpDown

        // 表示項目情報格納
        CustomApplication.instance.temporaryHold.completeInfoBean = completeInfo
    }

    /**
     * 画面から実行時の共通エラーチェック
     */
    private fun checkCommonError() {
        // 会員ステータスをチェック
        ekinetUtil.checkAuthStatus()
    }
}
