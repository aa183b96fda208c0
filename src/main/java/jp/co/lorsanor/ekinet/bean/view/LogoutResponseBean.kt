/*
 * Serializable logout response with three nullable string fields, all null by default.
 */
package jp.co.lorsanor.ekinet.bean.view

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * Jackson applies this root name only when root wrapping is enabled.
 */
@JsonRootName("Response")
class LogoutResponseBean : Serializable {
    var msgId: String? = null
    var retCode: String? = null
    var errCode: String? = null
}
