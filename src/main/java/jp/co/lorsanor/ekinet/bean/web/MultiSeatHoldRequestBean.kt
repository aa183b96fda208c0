package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

/**
 * WEBサービス「同時座席確保API」リクエスト[Request]用Bean
 *
 */
class MultiSeatHoldRequestBean : Serializable {
    /** メニューID　*/
    var menuId: Int? = null
    /** イベントID　*/
    var eventId: String? = null
    /** ユーザID　*/
    var userId: Int? = null
    /** 車号　*/
    var vehicleNumber: Int? = null
    /** 枠番　*/
    var frameNo: Int? = null
    /** 列車号番　*/
    var trainNumber: Int? = null
    /** 列車名　*/
    var trainName: String? = null
    /** 出発駅　*/
    var departureStationName: String? = null
    /** 出発日時リスト　*/
    var departureDatetimeList: List<Date>? = null
    /** 到着駅　*/
    var arrivalStationName: String? = null
    /** 到着日時リスト　*/
    var arrivalDatetimeList: List<Date>? = null
    /** 座席位置　*/
    var seatPos: String? = null
    /** 座席ブロック　*/
    var seatBlock: String? = null
    /** 属性カテゴリコード　*/
    var categoryCode: String? = null
    /** 列車上下コード　*/
    var trainUpDown: Int? = null
    /** 設備種類　*/
    var equipmentType: Int? = null
    /** 禁煙フラグ　*/
    var nonSmoking: Int? = null
    /** 大人人数　*/
    var adultNumber: Int? = null
    /** 小人人数　*/
    var childNumber: Int? = null
    /** 事前予約対象フラグ　*/
    var preReservationFlag: Int? = null
}
