/*
 * Callbacks a completion screen gives its presenter to wire its events from the completion info,
 * show an error by message id, and reflect a favorite being added.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.view.CompleteDBDisplayBean
import jp.co.lorsanor.ekinet.bean.view.CompleteInfoBean

interface CompleteTicketLessView {

    fun setEvent(completeInfo: CompleteInfoBean, completeDBDisplayBean: CompleteDBDisplayBean)
    fun openErrorDialog(msgId: String)
    fun displayAddedFavorite(updatedNow: Boolean)
}
