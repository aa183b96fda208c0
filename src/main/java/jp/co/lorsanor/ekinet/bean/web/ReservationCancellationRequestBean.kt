/*
 * Identifies one reservation to cancel; every field is nullable and defaults to null.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

class ReservationCancellationRequestBean : Serializable {
    var menuId: Int? = null
    var userId: Int? = null
    var eventId: String? = null
    var groupNo: Int? = null
    var reservationUpdateDatetime: String? = null
}
