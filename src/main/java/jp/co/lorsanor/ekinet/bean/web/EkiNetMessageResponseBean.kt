/*
 * Response bean that carries one nullable string under the Response root name.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * ・サービス　　：駅ネットメッセージ管理
 * ・レスポンスBean
 *
 */
@JsonRootName(value = "Response")
class EkiNetMessageResponseBean: Serializable {

    var string: String? = null
}
