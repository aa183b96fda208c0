package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * ＷＥＢサービス「同時予約取消API」リクエスト[Request]用Bean
 *
 */
class MultiReservationCancellationRequestBean : Serializable {
    /** メニューID　*/
    var menuId: String? = null
    /** イベントID　*/
    var eventId: String? = null
    /** グループ番号リスト　*/
    var groupNoList: List<Int>? = null
    /** ユーザID　*/
    var userId: Int? = null
    /** 予約更新日時リスト　*/
    var reservationUpdateDatetimeList: List<String>? = null
}
