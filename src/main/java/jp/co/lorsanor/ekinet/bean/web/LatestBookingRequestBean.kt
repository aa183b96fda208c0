package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * All fields are non-null, so unset ones hold 0, false and an empty string.
 */
class LatestBookingRequestBean : Serializable {

    // ログイン時に貰ったuID
    var userId: Int = 0  // [userId]

    // 電子きっぷ
    var isTicketLess: Boolean  = false // [isTicketLess]

    // イベントid
    var eventId: String = ""  // [eventId]

}
