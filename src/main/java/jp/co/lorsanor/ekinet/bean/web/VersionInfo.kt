package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * WEBサービス「バージョン情報取得API」レスポンス バージョン情報[versionInfo]用Bean
 */
class VersionInfo : Serializable {

    /** 設定キー　*/
    var key: String? = null
    /** 値　*/
    var value: String? = null
}
