/*
 * Jackson-mapped response for the most recent booking, kept flat with date, times, stations, train
 * and seat fields beside the status codes. Some Kotlin names differ from the JSON keys:
 * departureTrainName and arrivalTrainName are read from departureStationName and
 * arrivalStationName. Seat positions sit in a nullable list of the nested SeatMapInfo, which stays
 * null when absent.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * ・最新予約情報のJSON用レスポンス
 */ 
@JsonRootName(value = "Response")
class LatestBookingResponseBean: Serializable {

    // 予約番号
    @JsonProperty("bookNumber")
    var bookNumber: String? = null

    // 年
    @JsonProperty("year")
    var year: Int? = null

    // 月
    @JsonProperty("month")
    var month: Int? = null

    // 日
    @JsonProperty("day")
    var day: Int? = null

    // 座席数
    var reserveNumber: Int? = null

    // 座席種別
    var seatType: String? = null

    // 発車予定時間
    @JsonProperty("departureTime")
    var departureTime: String? = null

    // 到着予定時間
    @JsonProperty("arrivalTime")
    var arrivalTime: String? = null

    // 発駅
    @JsonProperty("departureStationName")
    var departureTrainName: String? = null

    // 着駅
    @JsonProperty("arrivalStationName")
    var arrivalTrainName: String? = null

    // 車種名
    @JsonProperty("trainName")
    var trainName: String? = null

    // 表示用車種名
    var displayTrainName: String? = null

    // 座席位置情報のリスト
    var seatMapInfo: ArrayList<SeatMapInfo>? = null

    /**
     * Without an annotation, the key for errCode and msgId comes from Jackson's default property
     * naming.
     */
    var errCode: String? = null
    @JsonProperty("retCode")
    var retCode: String? = null
    var msgId: String? = null
    /**
     * Being Boolean?, this stays null when the key is missing, which differs from false.
     */
    @JsonProperty("isTicketing")
    var isTicketing: Boolean? = null

    /**
     * ・座席位置情報
     */
    class SeatMapInfo : Serializable {
        // 号車番号
        @JsonProperty("vehicleNo")
        var vehicleNo: Int? = null
        // 座席数字
        var seatNumber: Int? = null
        // 座席アルファベット
        var seatAlphabet: String? = null
    }
}
