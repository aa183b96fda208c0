package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

/**
 * [Select]貸出中購入履歴詳細Web提供領域Bean<br></br>
 *
 */
class TLPurchaseInformationDetailsRequestBean : Serializable {
    /**
     * ユーザ情報領域
     */
    var userId: Int? = null

    /**
     * 次会員情報領域
     */
    var eventId: String = ""

    /*予約番号*/
    var bookNumber: String? = null

    /*列車出発日時*/
    var departureDatetime: Date? = null
}
