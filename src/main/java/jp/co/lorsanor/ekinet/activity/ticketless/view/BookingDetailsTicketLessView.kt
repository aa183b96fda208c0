/*
 * Callbacks a booking-details screen gives its presenter: show a purchase-details response, offer
 * and perform calendar registration, set two links, and return to the ticketless booking list.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsResponseBean

interface BookingDetailsTicketLessView {
    fun setBookingDetails(bookingDetails: TLPurchaseInformationDetailsResponseBean)
    fun openRegistCalenderDialog(bookingDetails: TLPurchaseInformationDetailsResponseBean)
    fun addCalender(bookingDetails: TLPurchaseInformationDetailsResponseBean)
    fun setEknetWebSiteLink()
    fun setTicketLessNoteLink()
    fun backToBookingListTicketLess()
}
