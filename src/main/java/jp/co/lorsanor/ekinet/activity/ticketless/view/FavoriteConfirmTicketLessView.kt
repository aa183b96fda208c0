/*
 * Navigation callbacks to the ticketless top screen, or to favorite completion carrying the
 * purchase response.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean

interface FavoriteConfirmTicketLessView {

    fun goToTopTicketLess()
    fun goToFavoriteCompleteTicketLess(responseInfo: MultiSeatPurchaseResponseBean)
}
