package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

import jp.co.lorsanor.ekinet.bean.web.SeatInfo

/**
 * Viewで使うBean
 */
class TrainSearchResultBean : Serializable {
    // 出発駅名
    var departureStationName: String? = null

    // 到着駅名
    var arrivalStationName: String? = null

    // 出発日時
    var departureDate: Date? = null

    // 出発時刻
    var departureDatetime: String? = null

    // 到着時刻
    var arrivalDatetime: String? = null

    // 列車名
    var groupName: String? = null

    // 列車種別
    var categoryName: String? = null

    // 空席状態
    var seatInquiry: SeatInfo? = null

}
