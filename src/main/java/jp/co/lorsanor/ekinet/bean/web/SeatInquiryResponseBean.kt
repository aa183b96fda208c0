/*
 * Seat inquiry result whose seatInfo rows use the package-level SeatInfo. With ignoreUnknown,
 * Jackson skips unmatched JSON keys instead of failing.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class SeatInquiryResponseBean : Serializable {
    var retCode: String? = null
    var errCode: String? = null
    var msgId: String? = null
    var seatInfo: List<SeatInfo>? = null
}
