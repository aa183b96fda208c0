package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

import jp.co.lorsanor.ekinet.bean.web.SeatInfo

/**
 * 乗車券なしの列車選択画面から仮保留結果・座席選択画面に渡すBean.
 */
class SelectTrainTicketLessBean : Serializable {
    /** 登録名 */
    var groupName:String? = null
    /** 列車名 */
    var categoryName: String? = null
    /** 出発日 */
    var departureDate: Date? = null
    /** 出発駅 */
    var departureStationName: String? = null
    /** 到着駅名 */
    var arrivalStationName: String? = null
    /** 出発時間 */
    var departureTime: String? = null
    /** 選択した列車情報の位置 */
    var selectedIndex = 0
    /** 座席情報 */
    var seatInfo: List<SeatInfo>? = null
}
