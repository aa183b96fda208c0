/*
 * Serializable logout request holding one nullable event ID, null until assigned.
 */
package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * ログアウト要求
 *
 */
class LogoutRequestBean : Serializable {

    var eventId: String? = null
}
