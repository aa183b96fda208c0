/*
 * Carries a train's category code and name, group, train name and ticket type, read by Jackson
 * under the root name "Response" when root wrapping is enabled.
 */
package jp.co.lorsanor.ekinet.bean.web

import com.fasterxml.jackson.annotation.JsonRootName

import java.io.Serializable

@JsonRootName("Response")
class TrainInfoBean : Serializable
{
    var categoryCode: String? = null
    var categoryName: String? = null
    var groupName: String? = null
    var trainName: String? = null
    var ticketType: String? = null
}
