package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * ログインリクエストBeanクラス
 */

class LoginRequestBean : Serializable {

    // ID
    var id: String? = null

    // パスワード
    var pass: String? = null

    // イベントID
    var eventId: String? = null
}
