/*
 * Cancellation result holding only retCode, errCode and msgId, bound under root name "Response".
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

@JsonRootName("Response")
class ReservationCancellationResponseBean : Serializable {
    var retCode: String? = null
    var errCode: String? = null
    var msgId: String? = null
}
