package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * ログイン画面で使用するBean.
 */
class LoginBean : Serializable {

    /** ログインID */
    var loginId: String? = null
    /** パスワード */
    var password: String? = null
    /** ログアウト フラグ true:ログアウト false:メンバーズからログイン */
    var isLogout = false
}
