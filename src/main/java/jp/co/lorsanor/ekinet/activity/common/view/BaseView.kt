/*
 * Declares the logout-completion callback that every implementing view must provide.
 */
package jp.co.lorsanor.ekinet.activity.common.view

interface BaseView {
    /**
     * ログアウトの完了処理.
     */
    fun goToLogoutComplete()
}
