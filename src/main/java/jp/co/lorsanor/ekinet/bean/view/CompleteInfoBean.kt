package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmResponseBean

/**
 * 完了画面に引き渡すクラス
 *
 */
class CompleteInfoBean : Serializable {
    /** 区間 */
    var groupName: String? = null
    /** 座席選択 */
    var seatSelect: Int = 0

    /** 列車番号 */
    var trainNumber: Int = 0

    /** 上り・下り */
    var trainUpDown: Int = 0

    /** 予約情報 */
    var reserveInfo: ReservationConfirmResponseBean = ReservationConfirmResponseBean()

    /**
     * 区間名
     */
    var categoryName = ""
}
