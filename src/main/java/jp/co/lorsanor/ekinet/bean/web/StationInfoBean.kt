/*
 * Describes one station by its name, a separate display name and a category name, rooted under
 * "Response".
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName
import java.io.Serializable

@JsonRootName("Response")
class StationInfoBean : Serializable {

    /**
     * 駅名
     */
    var stationName: String? = null

    /**
     * 駅名表示
     */
    var stationDispName: String? = null

    /**
     * 駅カテゴリ―名
     */
    var categoryName: String? = null
}
