package jp.co.lorsanor.ekinet.activity.common.view

import jp.co.lorsanor.ekinet.bean.view.DateSelectBean

/**
 * 日付選択画面の処理定義.
 */
interface DateSelectView {
    /**
     * 日付選択カレンダー表示.
     *
     * @param dateRange 表示する日付データ
     */
    fun createCalendarView(dateRange: DateSelectBean)
}
