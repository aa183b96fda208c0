/*
 * Callbacks a booking-list screen gives its presenter to reveal the tab layout or report an error
 * message.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

interface BookingListTicketLessView {
    fun showTabLayout()
    fun showErrorDialog(errorMsg: String)
}
