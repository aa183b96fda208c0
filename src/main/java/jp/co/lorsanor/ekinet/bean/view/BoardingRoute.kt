package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable

/**
 * 乗車券類の経路bean
 *
 */
data class BoardingRoute(
        val groupName: String?,
        // 経路名
        val categoryName: String

) : Serializable
