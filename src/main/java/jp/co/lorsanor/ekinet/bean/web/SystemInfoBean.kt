package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * WEBサービス「座席マスタ情報取得API」レスポンス システム情報[systemInfo]用Bean
 */
class SystemInfoBean : Serializable {

    /** システム情報名　*/
    var key: String? = null
    /** 値　*/
    var value: String? = null
}
