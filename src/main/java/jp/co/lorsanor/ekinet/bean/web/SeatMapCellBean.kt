/*
 * One cell of a seat map, holding a seat letter and a blank-seat flag, bound under root name
 * "Response".
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

@JsonRootName("Response")
class SeatMapCellBean : Serializable {

    var alphabet: String? = null

    /**
     * Pins the JSON key to "isBlankSeat" instead of leaving it to how Jackson names the Kotlin
     * is-prefixed accessor.
     */
    @JsonProperty(value = "isBlankSeat")
    var isBlankSeat: Boolean? = null

}
