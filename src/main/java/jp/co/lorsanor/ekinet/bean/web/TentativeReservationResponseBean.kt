package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable
import java.util.ArrayList

/**
 * 仮予約レスポンスBean
 */
@JsonRootName("Response")
class TentativeReservationResponseBean : Serializable {
    /**メッセージID*/
    var msgId: String? = null
    /**リターンコード*/
    var retCode: String? = null
    /**エラーコード*/
    var errCode: String? = null
    /**カード種別*/
    var cardClass: String? = null
    /**人数区分*/
    var personType: String? = null
    /**予約番号*/
    var bookNumber: String? = null
    /**同一予約区切り番号*/
    var groupNo: Int? = null
    /**座席列方向*/
    var seatColumn: String? = null
    /**座席行方向*/
    var seatRowNo: Short? = null
    /**座席種別*/
    var seatType: String? = null
    /**乗車駅名称*/
    var departureStationName: String? = null
    /**降車駅名称*/
    var arrivalStationName: String? = null
    /**乗車時刻*/
    var departureTime: String? = null
    /**降車時刻*/
    var arrivalTime: String? = null
    /**列車種別名*/
    var trainName: String? = null
    /**列車愛称名*/
    var displayTrainName: String? = null
    /**運賃合計*/
    var totalPrice: Int? = null
    /**年*/
    var year: Int? = null
    /**月*/
    var month: Int? = null
    /**日*/
    var day: Int? = null
    /**曜日*/
    var week: String? = null
    /**カード番号*/
    var cardNumber: String? = null
    /**カード名義人*/
    var cardNominee: String? = null
    /**最短出発時刻日時*/
    var minDepartureDatetime: String? = null
    /**乗車予約更新日時*/
    var reservationUpdateDatetime: String? = null
    /**対象人*/
    var person: String? = null
    /**号車*/
    var vehicleNo: Int? = null
    /**小計合計リスト*/
    var subtotal: ArrayList<SubTotalBean>? = null
}
