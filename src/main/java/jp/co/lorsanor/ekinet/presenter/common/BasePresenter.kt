/*
 * Sends a logout request to the web layer and routes the reply. A return code of "0" moves the
 * view to the logout-complete screen. Any other code goes to the shared API error handler under
 * "IF-003".
 */
package jp.co.lorsanor.ekinet.presenter.common

import jp.co.lorsanor.ekinet.accessor.web.WebAccessor
import jp.co.lorsanor.ekinet.activity.common.view.BaseView
import jp.co.lorsanor.ekinet.bean.view.LogoutRequestBean
import jp.co.lorsanor.ekinet.bean.view.LogoutResponseBean
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class BasePresenter(private val baseView: BaseView) {
    private val webAccessor = WebAccessor()

    /**
     * ログアウト要求処理
     */

    fun logout() {
        webAccessor.logout(
            LogoutRequestBean().also { it.eventId = "SPAFJ100-12" },
            { onLogout(it) },
            true
        )
    }

    /**
     * ログアウト結果受信処理
     */

    private fun onLogout(resBean: LogoutResponseBean) {
        when (resBean.retCode) {
            "0" -> {
                // 正常のため、ログアウト完了処理を呼び出す。
                baseView.goToLogoutComplete()
            }
            // 以外の場合、エラー時関数を実行する。
            else -> {
                EkiNetUtil().getApiErrorControlInfo(
                    "IF-003",
                    resBean.retCode!!,
                    resBean.msgId!!, resBean.errCode ?: ""
                )
            }
        }
    }
}
