package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

/**
 * 乗車券なし経路入力画面から餞別・経路入力画面に渡すBean.
 */
class SearchRouteTicketLessBean : Serializable {
    /** 登録名 */
    var groupName: String? = null
    /** 列車名 */
    var categoryName: String? = null
    /** 出発日 */
    var departureDate: Date? = null
    /** 出発駅 */
    var departureStationName: String? = null
    /** 到着駅名 */
    var arrivalStationName: String? = null
    /** 出発時間 */
    var departureTime: String? = null
    /** お気に入り最近利用一覧タップフラグ */
    var historySelected = false
    /** mJRグループ・日付選択タップフラグ */
    var departureDateSelected = false
    /** mJRグループ・時刻選択タップフラグ */
    var departureTimeSelected = false
    /** 降車案内の列車名 */
    var trainNameDisplayed: String? = null
}
