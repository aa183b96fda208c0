package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

/**
 * ticket:getBookingList リクエストパラメータクラス
 */
class BookingListRequestBean : Serializable {

    /** 変更時日時以降か  true:過去も含む、false:使用しない 省略可 */
    var searchBeforeReserve: Boolean? = false

    /** ログイン時に貰ったuID 省略可 */
    var userId: Int? = null

    /** 検索基準日 省略可 */
    var searchDateTime: Date? = null

    /** イベントid 省略可 */
    var eventId: String? = null

    /** 最大取得件数 省略可 */
    var maxSelectNum: Int? = null

    /** 表示対象の予約番号 必須 */
    var bookNumberList: MutableList<String> = mutableListOf()

}
