/*
 * Holds one seat's car number, seat number and seat letter, as a serializable bean whose JSON keys
 * are pinned by explicit property names.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable

@JsonRootName("Response")
class SeatMapInfoBean : Serializable {

    /**
     * 座席アルファベット
     */
    @JsonProperty("seatAlphabet")
    var seatAlphabet: String? = null

    /**
     * 座席番号
     */
    @JsonProperty("seatNumber")
    var seatNumber: Int? = null

    /**
     * 号車番号
     */
    @JsonProperty("vehicleNo")
    var vehicleNo: Int? = null
}
