package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

/**
 * 仮予約、座席照会リクエストBean
 */
class TentativeReservationWithSeatInquiryRequestBean : Serializable {
    /**メニューID*/
    var menuId: Int? = null
    /**プレ指定予約フラグ*/
    var preReservationFlag: Int? = null
    /**利用者ID*/
    var userId: Int? = null
    /**イベントID*/
    var eventId: String? = null
    /**列車名*/
    var trainName: String? = null
    /**列車番号（明示）*/
    var trainNumber: Int? = null
    /**上下区別*/
    var trainUpDown: Int? = null
    /**号車*/
    var vehicleNumber: Int? = null
    /**座席位置*/
    var seatPos: String? = null
    /**ブロック番号*/
    var seatBlock: String? = null
    /**禁煙席・喫煙席区分*/
    var nonSmoking: Int? = null
    /**区分コード*/
    var categoryCode: String? = null
    /**乗車日時*/
    var departureDatetime: Date? = null
    /**乗車駅名*/
    var departureStationName: String? = null
    /**降車日時*/
    var arrivalDatetime: Date? = null
    /**降車駅名*/
    var arrivalStationName: String? = null
    /**装備形態*/
    var equipmentType: Int? = null
    /**大人人数*/
    var adultNumber: Int? = null
    /**小人人数*/
    var childNumber: Int? = null
}
