/*
 * Holds a seat-map result: status codes, car count, two flags, the column count, a list of rows
 * and a caution message. Each row is a SeatMapRowBean holding that row's cells. The two Boolean
 * flags carry explicit JSON names, so their serialized keys keep the "is" prefix.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable
import java.util.ArrayList

@JsonRootName("Response")
class SeatMapResponseBean : Serializable {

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

    /**
     * 号車数
     */
    var vehicleNumber: Int? = null

    /**
     * 回送列車フラグ（true：回送列車である、false：回送列車ではない）
     */
    @JsonProperty("isReverseDirection")
    var isReverseDirection: Boolean? = null

    /**
     * 発注済フラグ（true：発注済である、false：発注済ではない）
     */
    @JsonProperty("isOutbound")
    var isOutbound: Boolean? = null

    /**
     * 座席表列数
     */
    var seatColumnCount: Int? = null

    /**
     * 座席情報リスト
     */
    var seatRecord: ArrayList<SeatMapRowBean>? = null

    /**
     * 注意メッセージ
     */
    var cautionMessage: String? = null
}
