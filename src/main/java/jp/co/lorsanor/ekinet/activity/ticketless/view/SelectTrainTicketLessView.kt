/*
 * Callbacks a train-selection screen gives its presenter to retry with a seat-inquiry response, or
 * open the seat map with its request and response.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean

interface SelectTrainTicketLessView {
    fun settingFieldRetry(response: SeatInquiryResponseBean)
    fun goToSeatMapTicketLess(request: SeatMapRequestBean, response: SeatMapResponseBean)
}
