/*
 * Loads one ticketless booking's details for the view. initDisplay runs the shared authentication
 * check, builds a detail request from the caller's user id, departure time and booking number, and
 * hands it to WebAccessor with this presenter's callback. The callback runs error handling for any
 * non-success return code and then passes the response to the view in every case.
 */
package jp.co.lorsanor.ekinet.presenter.ticketless

import java.util.Date

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.ticketless.view.BookingDetailsTicketLessView
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsRequestBean
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsResponseBean
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class BookingDetailsTicketLessPresenter(private val bookingDetailsTicketLessView: BookingDetailsTicketLessView) {

    private val webAccessor: WebAccessor = WebAccessor()
    private val ekiNetUtil: EkiNetUtil = EkiNetUtil()

    fun initDisplay(
        loginUserId: Int,
        inputDepartureDatetime: Date?,
        inputBookNumber: String?
    ) {


        //■内部制御１
        //共通関数の「認証状態チェック」を実行する。
        ekiNetUtil.checkAuthStatus()

        //■内部制御２
        //共通関数の「APIアクセス処理」を実行する。
        //(2)リクエスト電文設定
        val tlPurchaseInformationDetailsRequestBean =
            TLPurchaseInformationDetailsRequestBean()
        with(tlPurchaseInformationDetailsRequestBean) {
            userId = loginUserId
            departureDatetime = inputDepartureDatetime
            bookNumber = inputBookNumber
            // The request is tagged with the initial-display event id, the only event id this
            // presenter defines.
            eventId = EVENT_ID_INIT
        }
        //(3)本ＩＦの呼出
        webAccessor.tLPurchaseInformationDetails(tlPurchaseInformationDetailsRequestBean,
            { callbackTLPurchaseInformationDetails(it) }, true)

    }

    private fun callbackTLPurchaseInformationDetails(resBean: TLPurchaseInformationDetailsResponseBean) {

        // 正常以外の場合はエラー制御を行い、その後も結果を画面に設定する
        if (resBean.retCode != "0") {
            // Null return code, message id or error code fields are passed on as empty strings so
            // the error handler always receives non-null values.
            ekiNetUtil.getApiErrorControlInfo(EXTERNAL_IF_BOOKING_DETAILS, resBean.retCode ?: "", resBean.msgId ?: "", resBean.errCode ?: "")
        }
        // This runs after the error branch as well, so the view gets the response bean even when
        // retCode is not "0".
        bookingDetailsTicketLessView.setBookingDetails(resBean)
    }

    companion object {
        //外部API識別ＩＤ
        const val EXTERNAL_IF_BOOKING_DETAILS: String = "IF-018"

        //イベント識別ID(初期表示)
        const val EVENT_ID_INIT = "SPAFJ121-1"
    }
}
