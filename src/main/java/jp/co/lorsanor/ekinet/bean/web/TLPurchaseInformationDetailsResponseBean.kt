/*
 * Holds the details of one purchase record: status codes, booking number, departure date split
 * into year, month, day and weekday, passenger counts, train and station names, times, seats,
 * fares, card data and refund figures. Seats and fare lines use the nested SeatMapInfo and
 * Subtotal classes, not the standalone SeatMapInfoBean and SubTotalBean with the same fields, so
 * those types are not interchangeable.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

/**
 * [Select]貸出中購入履歴詳細Web提供領域Bean<br></br>
 *
 */
class TLPurchaseInformationDetailsResponseBean : Serializable {
    /**
     * 結果コード
     */
    var retCode: String? = null
    /**
     * 結果メッセージ
     */
    var msgId: String? = null
    /**
     * エラーコード
     */
    var errCode: String? = null

    /*予約番号*/
    var bookNumber: String? = null

    /*列車出発日時(年)*/
    var year: Int? = null

    /*列車出発日時(月)*/
    var month: Int? = null

    /*列車出発日時(日)*/
    var day: Int? = null

    /*列車出発日時(曜日)*/
    var week: String? = null

    /*大人人数*/
    var adultPersonNumber: Int? = null

    /*子供人数*/
    var childPersonNumber: Int? = null

    /*列車名(略称なし)*/
    var trainName: String? = null

    /*列車名(略称あり)*/
    var displayTrainName: String? = null

    /*切符ステータス*/
    var ticketStatus: Int? = null

    /*発駅*/
    var departureStationName: String? = null

    /*着駅*/
    var arrivalStationName: String? = null

    /*発車時刻*/
    var departureTime: String? = null

    /*到着時刻*/
    var arrivalTime: String? = null

    /**
     * Seat positions, each given as car number, seat number and letter.
     */
    var seatMapInfo: List<SeatMapInfo>? = null

    /*座席種別*/
    var seatType: String? = null

    /*喫煙・禁煙*/
    var noSmoking: Boolean? = null

    /**
     * Fare lines by ticket type with unit price; totalPrice is held separately, not computed from
     * them.
     */
    var subtotal: List<Subtotal>? = null

    var totalPrice: Int? = null

    var cardClass: String? = null

    var cardNumber: String? = null

    /**
     * Refund amount, refund fee and the adult and child counts refunded.
     */
    var refundPrice: Int? = null
    var refundCharge: Int? = null
    var refundAdultNumber: Int? = null
    var refundChildNumber: Int? = null

    class Subtotal : Serializable {
        /**
         * 券種
         */
        var ticket: String? = null

        /**
         * 単価
         */
        var price: Int? = null
    }

    /**
     * 座席情報Bead<br></br>
     *
     */
    class SeatMapInfo : Serializable {

        /**
         * 座席アルファベット
         */
        var seatAlphabet: String? = null

        /**
         * 座席番号
         */
        var seatNumber: Int? = null

        /**
         * 号車番号
         */
        var vehicleNo: Int? = null
    }
}
