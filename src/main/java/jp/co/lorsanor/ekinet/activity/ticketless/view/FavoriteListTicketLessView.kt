/*
 * Navigation callbacks from the favorites list: go to route search with a message and the chosen
 * favorite, or go to favorite confirmation with the inquiry response.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryResponseBean

interface FavoriteListTicketLessView {

    fun goToSearchRouteTicketLess(tmsg: String, favoriteInfo: FavoriteInfoBean)
    fun goToFavoriteConfirmTicketLess(tentativeReservationWithSeatInquiryBean: TentativeReservationWithSeatInquiryResponseBean)
}
