package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

/**
 * 座席表用で使用するBean.
 */
class SearchSeatMapBean : Serializable {

    /** 号車 */
    var vehicleNumber: Int? = null
    /** 列車名 */
    var trainName: String? = null
    /** 列車番号 */
    var trainNumber: Int? = null
    /** 上り/下り */
    var trainUpDown: String? = null
    /** 出発駅名 */
    var departureStationName: String? = null
    /** 設備種別 1 の場合 グリーン車指定 */
    var equipmentType: Byte? = null
    /** 到着駅名 */
    var arrivalStationName: String? = null
    /** おとな人数 */
    var adultNumber: Int? = null
    /** こども人数 */
    var childNumber: Int? = null
    /** 出発日時（座席情報要求の出発日時） */
    var departureDatetime: Date? = null

    /** 枠データ種別   02：eオース枠、01：オーソドックス枠 */
    var frameKind: String? = null
}
