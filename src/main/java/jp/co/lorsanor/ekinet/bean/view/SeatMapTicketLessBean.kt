package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean

/**
 * 乗車券なしの座席表画面からお気に入り登録確認画面に渡すBean.
 */
class SeatMapTicketLessBean : Serializable {
    /** 選択オブジェクトの判定（true：１座席選択　false：複数席選択） */
    var isSelectSeat: Boolean? = null
    /** 仮保留情報 */
    var tentativeReservation = TentativeReservationResponseBean()
    /** 列車名 */
    var categoryName: String? = null
    /** 表示用グループ名 */
    var groupName : String? = null
    /** 列車番号 */
    var trainNumber = 0
    /** 上下区分 */
    var trainUpDown = 0
}
