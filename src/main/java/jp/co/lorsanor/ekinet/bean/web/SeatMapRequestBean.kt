/*
 * Carries the input for a seat-map lookup: user and event, the train and its direction, departure
 * and arrival stations, the frame, passenger counts, departure time and several 0/1 search flags.
 * Every field is nullable and starts as null, so a caller sets only what applies and any consumer
 * must handle unset values. Flags use Byte or Int by field, so callers must match each type. It
 * carries no Jackson annotations, unlike the seat-map response beans.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable
import java.util.Date

class SeatMapRequestBean : Serializable {

    /**
     * ユーザーID
     */
    var userId: Int? = null

    /**
     * 次会員情報イベント種別
     */
    var eventId: String? = null

    /**
     * 列車名
     */
    var trainName: String? = null

    /**
     * 列車番号
     */
    var trainNumber: Int? = null

    /**
     * 方面
     */
    var trainUpDown: String? = null

    /**
     * 発駅
     */
    var departureStationName: String? = null

    /**
     * 着駅
     */
    var arrivalStationName: String? = null

    /**
     * 枠番号
     */
    var frameNo: Int? = null

    /**
     * 枠種別
     */
    var frameKind: String? = null

    /**
     * 空き席検索対象車両種別（0:車両種別指定なし、1:車両種別指定あり)
     */
    var equipmentType: Byte? = null

    /**
     * 号車数
     */
    var vehicleNumber: Int? = null

    /**
     * 禁煙フラグ（0：禁煙指定しない、1：禁煙指定）
     */
    var nonSmoking: Byte? = null

    /**
     * 検索注意メッセージ出力有無（0：出力する、1：出力しない）
     */
    var searchCautionMessageFlag: Int? = null

    /**
     * 特定号車指定フラグ（0：指定指定なし、1：指定あり）
     */
    var searchVehicleAppointFlag: Int? = null

    /**
     * 先頭車両指定（0：指定なし、1：指定あり）
     */
    var searchVehicleFrontFlag: Int? = null

    /**
     * 大人数
     */
    var adultNumber: Int? = null

    /**
     * 小人数
     */
    var childNumber: Int? = null

    /**
     * 発車日時
     */
    var departureDatetime: Date? = null
}
