/*
 * Sends each ekinet API call through one shared path: a public method wraps its request bean in a
 * lambda that builds a fresh HttpUtil and posts to a fixed ApiEndpoint, naming the response class
 * to decode into. The lambda is handed to doAsync, which wraps it in an anonymous CustomAsyncTask.
 * The task runs the lambda in onMainProcess and passes the result to the caller's callback in
 * onSuccess. The isFinish flag is only forwarded to the CustomAsyncTask constructor. The one
 * exception is ekinetMessage, which issues a GET and wraps the raw text itself.
 */
package jp.co.lorsanor.ekinet.accessor.web

import java.nio.charset.Charset

import jp.co.lorsanor.ekinet.bean.view.LogoutRequestBean
import jp.co.lorsanor.ekinet.bean.view.LogoutResponseBean
import jp.co.lorsanor.ekinet.bean.web.BookingListRequestBean
import jp.co.lorsanor.ekinet.bean.web.BookingListResponseBean
import jp.co.lorsanor.ekinet.bean.web.EkiNetMessageRequestBean
import jp.co.lorsanor.ekinet.bean.web.EkiNetMessageResponseBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingRequestBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingResponseBean
import jp.co.lorsanor.ekinet.bean.web.LoginRequestBean
import jp.co.lorsanor.ekinet.bean.web.LoginResponseBean
import jp.co.lorsanor.ekinet.bean.web.MasterListRequestBean
import jp.co.lorsanor.ekinet.bean.web.MasterListResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiReservationCancellationRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiReservationCancellationResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseRequestBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean
import jp.co.lorsanor.ekinet.bean.web.ReservationCancellationRequestBean
import jp.co.lorsanor.ekinet.bean.web.ReservationCancellationResponseBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmRequestBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsRequestBean
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationRequestBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryRequestBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoRequestBean
import jp.co.lorsanor.ekinet.bean.web.VersionInfoResponseBean
import jp.co.lorsanor.ekinet.custom.CustomAsyncTask
import jp.co.lorsanor.ekinet.util.Const.ApiEndpoint
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.HttpUtil

/**
 * Declares no fields, so the class keeps no state between calls; every call creates its own
 * HttpUtil and its own task.
 */
class WebAccessor {

    fun login(reqBean: LoginRequestBean, callback: (LoginResponseBean) -> Unit) {
        // A new HttpUtil is created for every request.
        val doPost = { HttpUtil().doPost(ApiEndpoint.LOGIN, reqBean, LoginResponseBean::class.java) }
        // login always passes true for isFinish, and its signature gives callers no way to change
        // that.
        doAsync(doPost, callback, true)
    }

    /**
     * Like most methods here, isFinish defaults to false, so callers that omit it get a task built
     * with false.
     */
    fun logout(reqBean: LogoutRequestBean, callback: (LogoutResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.LOGOUT, reqBean, LogoutResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun latestBooking(reqBean: LatestBookingRequestBean, callback: (LatestBookingResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.LATEST_BOOKING, reqBean, LatestBookingResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun masterList(reqBean: MasterListRequestBean, callback: (MasterListResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.MASTER_LIST, reqBean, MasterListResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun versionInfo(reqBean: VersionInfoRequestBean, callback: (VersionInfoResponseBean) -> Unit, isFinish: Boolean = false) {
        // Unlike the other methods, the result is cast to VersionInfoResponseBean inside the
        // lambda, so a result of another type would throw ClassCastException while the task runs.
        val doPost = { HttpUtil().doPost(ApiEndpoint.VERSION_INFO, reqBean, VersionInfoResponseBean::class.java) as VersionInfoResponseBean }
        doAsync(doPost, callback, isFinish)
    }

    fun ekinetMessage(reqBean: EkiNetMessageRequestBean, callback: (EkiNetMessageResponseBean) -> Unit, isFinish: Boolean = false) {
        // Despite the variable name, this lambda issues a GET instead of a POST, and it builds the
        // response bean by hand instead of decoding a typed response.
        val doPost = {
            val systemInfos = EkiNetUtil().getSystemInfos("SPAP.J.TicketLess.TopNoticeJS")
            val string = HttpUtil().doGet(systemInfos, reqBean, Charset.forName("SHIFT_JIS"))
            val resObj = EkiNetMessageResponseBean()
            resObj.string = string
            resObj
        }
        doAsync(doPost, callback, isFinish)
    }

    fun tLPurchaseInformationDetails(reqBean: TLPurchaseInformationDetailsRequestBean, callback: (TLPurchaseInformationDetailsResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.TL_PURCHASE_INFORMATION_DETAILS, reqBean, TLPurchaseInformationDetailsResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    /**
     * This posts to the MULTI_RESERVATION_CANCELLATION endpoint, while cancelReservation below
     * posts to the single RESERVATION_CANCELLATION endpoint.
     */
    fun multiReservationCancellation(reqBean: MultiReservationCancellationRequestBean, callback: (MultiReservationCancellationResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.MULTI_RESERVATION_CANCELLATION, reqBean, MultiReservationCancellationResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun tentativeReservationWithSeatInquiry(reqBean: TentativeReservationWithSeatInquiryRequestBean, callback: (TentativeReservationWithSeatInquiryResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.TENTATIVE_RESERVATION_WITH_SEAT_INQUIRY, reqBean, TentativeReservationWithSeatInquiryResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun tentativeReservation(reqBean: TentativeReservationRequestBean, callback: (TentativeReservationResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.TENTATIVE_RESERVATION, reqBean, TentativeReservationResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun seatMap(reqBean: SeatMapRequestBean, callback: (SeatMapResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.SEAT_MAP, reqBean, SeatMapResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun multiSeatHold(reqBean: MultiSeatHoldRequestBean, callback: (MultiSeatHoldResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.MULTI_SEAT_HOLD, reqBean, MultiSeatHoldResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun reservationConfirm(reqBean: ReservationConfirmRequestBean, callback: (ReservationConfirmResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.RESERVATION_CONFIRM, reqBean, ReservationConfirmResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun cancelReservation(reqBean: ReservationCancellationRequestBean, callback: (ReservationCancellationResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.RESERVATION_CANCELLATION, reqBean, ReservationCancellationResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    fun multiSeatPurchase(reqBean: MultiSeatPurchaseRequestBean, callback: (MultiSeatPurchaseResponseBean) -> Unit, isFinish: Boolean = false) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.MULTI_SEAT_PURCHASE, reqBean, MultiSeatPurchaseResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    /**
     * As with login, isFinish is fixed to true here, and the parameter list has no way to override
     * it.
     */
    fun seatInquire(reqBean: SeatInquiryRequestBean, callback: (SeatInquiryResponseBean) -> Unit) {
        val doPost = { HttpUtil().doPost(ApiEndpoint.SEAT_INQUIRY, reqBean, SeatInquiryResponseBean::class.java) }
        doAsync(doPost, callback, true)
    }

    fun bookingList(reqBean: BookingListRequestBean, callback: (BookingListResponseBean) -> Unit, isFinish: Boolean = false) {
        // The booking list is fetched from the TL_PURCHASE_HISTORY endpoint and decoded as a
        // BookingListResponseBean.
        val doPost = { HttpUtil().doPost(ApiEndpoint.TL_PURCHASE_HISTORY, reqBean, BookingListResponseBean::class.java) }
        doAsync(doPost, callback, isFinish)
    }

    /**
     * Ties a request lambda to its callback through one task object, so a new task is created for
     * every call and no task is reused.
     */
    private fun <T> doAsync(doPost: () -> T, callback: (T) -> Unit, isFinish: Boolean) {
        // The task is typed with Any? instead of T, so the value passes through CustomAsyncTask
        // untyped and only regains its type in onSuccess.
        object : CustomAsyncTask<Any?>(isFinish) {
            override fun onMainProcess(): T? {
                // The lambda is only invoked here, so the HttpUtil is created and the HTTP call is
                // made when the task runs, not when the public method is called.
                return doPost()
            }

            /**
             * Because T is erased at runtime, this cast is not checked here; the callback receives
             * whatever onMainProcess returned, and a type mismatch would only surface where the
             * callback uses the value.
             */
            override fun onSuccess(result: Any?) {
                (callback)(result as T)
            }
        }.execute()
    }


}
