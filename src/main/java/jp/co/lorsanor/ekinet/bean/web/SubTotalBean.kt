package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable

/**
 * 小計情報Bead<br></br>
 *
 */
@JsonRootName("Response")
class SubTotalBean : Serializable {

    /**
     * 券種
     */
    var ticket: String? = null

    /**
     * 単価
     */
    var price: Int? = null
}
