package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * ログイン [Response]用Bean
 */
class LoginResponseBean : Serializable {

    /** レスポンスコード  */
    var retCode: String? = null

    /** レスポンスタイトル  */
    var msgId: String? = null

    /** エラーコード  */
    var errCode: String? = null

    /** 業務日付  */
    var businessDate: String? = null

    /** ユーザID  */
    var userId: Int? = null

    /** ユーザ名  */
    var userName: String? = null

}
