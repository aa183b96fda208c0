package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * WEBサービス「座席マスタ情報取得API」リクエスト[Request]用Bean
 */
class MasterListRequestBean : Serializable {
    /** イベントID　*/
    var eventId: String? = null
}
