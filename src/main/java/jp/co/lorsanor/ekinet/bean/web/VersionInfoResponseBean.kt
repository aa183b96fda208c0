/*
 * Version information reply: message, error and return codes plus an optional list of VersionInfo
 * entries.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

class VersionInfoResponseBean : Serializable
{
    var msgId: String? = null
    var errCode: String? = null
    var retCode: String? = null

    var versionInfo: List<VersionInfo>? = null
}
