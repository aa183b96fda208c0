package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * 予約詳細情報（予約取消・予約変更時）
 *
 */
class BookingDetailsTicketLessBean : Serializable {
    /**
     * 予約番号
     */
    var bookNumber: String = "0"
    /**
     * 出発日時
     */
    var departureDatetime: Date = Calendar.getInstance().time
}
