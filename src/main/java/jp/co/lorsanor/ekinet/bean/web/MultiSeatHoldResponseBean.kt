/*
 * Carries the result of the simultaneous seat hold call: status codes, train and route details,
 * price and card fields, and the held seats under the JSON key tickets. Jackson maps every field
 * by its explicit @JsonProperty name, so renaming a Kotlin property such as seatInfoList or
 * vehicleNo leaves the JSON key unchanged. Each nested SeatInfo describes one seat.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

/**
 * WEBサービス「同時座席確保API」レスポンス[Response]用Bean
 */
@JsonRootName("Response")
class MultiSeatHoldResponseBean : Serializable {

    /** レスポンスコード　*/
    @JsonProperty("retCode")
    var retCode: String? = null
    /** レスポンスタイトル　*/
    @JsonProperty("msgId")
    var msgId: String? = null
    /** エラーコード　*/
    @JsonProperty("errCode")
    var errCode: String? = null
    /** 列車号番　*/
    @JsonProperty("trainName")
    var trainName: String? = null
    /** 列車名　*/
    @JsonProperty("displayTrainName")
    var displayTrainName: String? = null
    /** 出発駅　*/
    @JsonProperty("departureStationName")
    var departureStationName: String? = null
    /** 出発日時　*/
    @JsonProperty("departureTime")
    var departureTime: String? = null
    /** 到着駅　*/
    @JsonProperty("arrivalStationName")
    var arrivalStationName: String? = null
    /** 到着日時　*/
    @JsonProperty("arrivalTime")
    var arrivalTime: String? = null
    /** 座席タイプ　*/
    @JsonProperty("seatType")
    var seatType: String? = null
    /** 券クラス　*/
    @JsonProperty("ticketClass")
    var ticketClass: String? = null
    /** 合計金額　*/
    @JsonProperty("totalPrice")
    var totalPrice: Int? = null
    /** 券種名　*/
    @JsonProperty("person")
    var person: String? = null
    /** カードクラス　*/
    @JsonProperty("cardClass")
    var cardClass: String? = null
    /** カードノミニー　*/
    @JsonProperty("cardNominee")
    var cardNominee: String? = null
    /** カード番号　*/
    @JsonProperty("cardNumber")
    var cardNumber: String? = null

    /** 人数情報　*/
    @JsonProperty("personType")
    var personType: String? = null

    /** 座席情報リスト　*/
    @JsonProperty("tickets")
    var seatInfoList: List<SeatInfo>? = null

    /**
     * One held seat. Its groupNo, reservationUpdateDatetime and minDepartureDatetime match by name
     * the list fields of the cancellation and purchase request beans. Every field has a non-null
     * default, so a key missing from the JSON leaves an empty string, zero or true instead of
     * null.
     */
    class SeatInfo : Serializable {
        @JsonProperty("bookNumber")
        var bookNumber: String = ""
        /**
         * Starts as true, so a seat counts as purchasable unless the JSON sends false.
         */
        @JsonProperty("purchasable")
        var purchasable: Boolean = true
        /**
         * Year, month and day arrive as separate numbers, and zero shows that the JSON left that
         * part out.
         */
        @JsonProperty("year")
        var year: Int = 0
        @JsonProperty("month")
        var month: Int = 0
        @JsonProperty("day")
        var day: Int = 0
        @JsonProperty("week")
        var week: String = ""
        /**
         * Kept as plain text with no date parsing, and empty when the key is absent.
         */
        @JsonProperty("reservationUpdateDatetime")
        var reservationUpdateDatetime: String = ""
        /** 最小出発日時　*/
        @JsonProperty("minDepartureDatetime")
        var minDepartureDatetime: String = ""
        /** 車号　*/
        @JsonProperty("vehicleNumber")
        var vehicleNo: Int = 0
        /** 座席アルファベット　*/
        @JsonProperty("seatAlphabet")
        var seatAlphabet: String = ""
        /** 座席番号　*/
        @JsonProperty("seatNumber")
        var seatNumber: Int = 0
        /** グループ番号　*/
        @JsonProperty("groupNo")
        var groupNo: Int = 0
        /** 単価　*/
        @JsonProperty("unitPrice")
        var unitPrice: Int = 0
    }
}
