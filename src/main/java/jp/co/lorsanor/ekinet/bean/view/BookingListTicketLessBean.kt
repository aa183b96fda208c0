package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * 予約照会bean
 *
 */
class BookingListTicketLessBean : Serializable {
    /**
     * 未来の予約の最終日時
     */
    var futureLastDateTime: Date? = null
    /**
     * 過去の予約の最終日時
     */
    var pastLastDateTime: Date? = null
    /**
     * 未来の予約の予約番号
     */
    var futureBookingNumberList: MutableList<String> = ArrayList()
    /**
     * 未来の予約の一覧
     */
    var futureBookingList: MutableList<BookingListPrintBean> = ArrayList()
    /**
     * 過去の予約の予約番号
     */
    var pastBookingNumberList: MutableList<String> = ArrayList()
    /**
     * 過去の予約の一覧
     */
    var pastBookingList: MutableList<BookingListPrintBean> = ArrayList()
}
