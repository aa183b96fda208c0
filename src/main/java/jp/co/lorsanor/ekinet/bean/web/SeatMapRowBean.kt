/*
 * Holds one row of the seat map: its index and the SeatMapCellBean entries in it.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable
import java.util.ArrayList

@JsonRootName("Response")
class SeatMapRowBean : Serializable {

    /**
     * インデックス
     */
    var index: Short? = null

    /**
     * 座席情報リスト
     */
    var seatInfo: ArrayList<SeatMapCellBean>? = null
}
