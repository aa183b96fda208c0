package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * WEBサービス[ MULTISEATPURCHASE ] リクエスト[Request]用Bean
 *
 */
class MultiSeatPurchaseRequestBean : Serializable {
    /** メニューID */
    var menuId: String? = null
    /** ユーザID */
    var userId: Int? = null
    /** イベントID */
    var eventId: String? = null
    /** グループ番号リスト */
    var groupNoList: List<Int>? = null
    /** 最小出発日時リスト　*/
    var minDepartureDatetimeList: List<String>? = null
    /** 予約更新日時リスト */
    var reservationUpdateDatetimeList: List<String>? = null
}
