/*
 * Request body for a version information query, carrying only an event ID.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

class VersionInfoRequestBean : Serializable
{
    var eventId: String? = null
}
