package jp.co.lorsanor.ekinet.bean.view

import java.io.Serializable
import java.util.Date

/**
 * カレンダー画面
 */
class CalendarBean : Serializable {
    /** 表示中の日付 */
    var currentDate: Date? = null
}
