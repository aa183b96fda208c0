/*
 * Confirmation request that differs from the cancellation request only by adding
 * minDepartureDatetime as a java.util.Date.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

class ReservationConfirmRequestBean : Serializable {
    var menuId: Int? = null
    var userId: Int? = null
    var eventId: String? = null
    var groupNo: Int? = null
    var minDepartureDatetime: Date? = null
    var reservationUpdateDatetime: String? = null
}
