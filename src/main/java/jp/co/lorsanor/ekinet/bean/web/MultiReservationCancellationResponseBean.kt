/*
 * Holds the status codes returned by the simultaneous reservation cancellation call, named
 * Response when Jackson root wrapping is on.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

@JsonRootName("Response")
class MultiReservationCancellationResponseBean : Serializable {
    /** レスポンスコード　*/
    var retCode: String? = null
    /** レスポンスタイトル　*/
    var msgId: String? = null
    /** エラーコード　*/
    var errCode: String? = null
}
