package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

/**
 * 仮予約リクエストBean
 */
class TentativeReservationRequestBean : Serializable {
    /**予約商品区分*/
    var ticketReservationKbn: Byte? = null
    /**プレ指定予約フラグ*/
    var preReservationFlag: Byte? = null
    /**メニューID*/
    var menuId: Int? = null
    /**ユーザーID*/
    var userNumber: Int? = null
    /**フレーム区分*/
    var frameKind: Int? = null
    /**フレーム番号*/
    var frameNo: Int? = null
    /**イベントID*/
    var eventId: String? = null
    /**列車名*/
    var trainName: String? = null
    /**列車番号（明示）*/
    var trainNumber: Int? = null
    /**上下区別*/
    var trainUpDown: Byte? = null
    /**車輌番号*/
    var vehicleNumber: Int? = null
    /**号車内の座席位置*/
    var seatPos: String? = null
    /**ブロック番号*/
    var seatBlock: String? = null
    /**禁煙席・喫煙席区分*/
    var nonSmoking: Byte? = null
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
    /**座席位置バリエーション*/
    var seatPosition: Byte? = null
    /**最短出発日時*/
    var minDepartureDatetime: Date? = null
    /**装備形態*/
    var equipmentType: Byte? = null
    /**大人人数*/
    var adultNumber: Byte? = null
    /**小人人数*/
    var childNumber: Byte? = null
}
