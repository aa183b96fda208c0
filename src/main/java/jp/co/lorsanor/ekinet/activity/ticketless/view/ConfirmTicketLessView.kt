/*
 * Navigation callbacks to the completion screen or the cancel-completion screen.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

interface ConfirmTicketLessView {
    fun goToCompleteTicketLess()
    fun goToCancelComplete()
}
