package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

/**
 * お気に入り情報画面で使用するBean.
 */
class FavoriteInfoBean : Serializable {

    /** ID */
    var id = 0
    /** 車両番号 */
    var vehicleNumber: Int? = null
    /** 座席番号 */
    var seatNumber: Int? = null
    /** 座席アルファベット */
    var seatAlphabet: String? = null
    /** 座席形状区分  0 の場合 座席選択を行わない */
    var seatSelect = 0
    /** 乗車定期区分 */
    var ticketType = 0
    /** 券種フラグ */
    var dayType = 0
    /** 禁煙車希望 */
    var nonSmoking = 0
    /** 設備種別 1 の場合 グリーン車指定 */
    var equipmentType = 0
    /** 列車番号 */
    var trainNumber = 0
    /** 上り下り区分 1の場合上り */
    var trainUpDown = 0
    /** 最終使用日付 */
    var latestUseDate: Date? = null
    /** 表示グループ名 */
    var groupName: String? = null
    /** チケットレスフラグ(0の場合通常モード、1の場合チケットレスモード) */
    var hasTicket = 0

    /** カテゴリ名 */
    var categoryName = ""
    /** 列車名 */
    var trainName = ""
    /** 表示用列車名 */
    var displayTrainName = ""
    /** 出発駅名 */
    var departureStationName = ""
    /** 到着駅名 */
    var arrivalStationName = ""
    /** 出発時刻 */
    var departureTime = ""
    /** 到着時刻 */
    var arrivalTime = ""

    /** 座席形状コード */
    var seatType: Int? = 0


}
