package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

/**
 * 日付選択bean
 *
 */
data class DateSelectBean(
        // 選択可能日の開始日
        val startDate: Date,
        //選択可能日の終了日
        val endDate: Date,
        // 選択可能月の開始月
        val startMonth: Date,
        //選択可能月の終了月
        val endMonth: Date

) : Serializable
