/*
 * Callbacks a route-search screen gives its presenter to show the page, report validation errors,
 * and open train selection.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean

interface SearchRouteTicketLessView {
    /**
     * The map defaults to null, so showPage() draws the page with no errors.
     */
    fun showPage(validationErrorsMap: Map<Int, String>? = null)
    fun showValidationError(validationErrorsMap: Map<Int, String>)
    fun gotoTrainSelectPage(seatInquiryResponseBean: SeatInquiryResponseBean)
}
