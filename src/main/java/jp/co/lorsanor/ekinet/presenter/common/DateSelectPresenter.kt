/*
 * Builds the calendar's selectable range from getTerminalDate: that date to one month later, plus
 * the first day of the start month and of the end month, all handed to the view in one
 * DateSelectBean.
 */
package jp.co.lorsanor.ekinet.presenter.common

import java.util.Calendar

import jp.co.lorsanor.ekinet.activity.common.view.DateSelectView
import jp.co.lorsanor.ekinet.bean.view.DateSelectBean
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.LogUtil

class DateSelectPresenter(private val dateSelectView: DateSelectView) {

    private val dateUtil = DateUtil()

    fun initDsp() {
        val dateSelectBean: DateSelectBean = createDateRange()
        dateSelectView.createCalendarView(dateSelectBean)
    }

    private fun createDateRange(): DateSelectBean {
        val terminalDate = dateUtil.getTerminalDate()

        val startDate = Calendar.getInstance()
        startDate.time = terminalDate

        val endDate = Calendar.getInstance()
        endDate.time = terminalDate
        // Calendar.add clamps the day of month, so Jan 31 plus one month becomes Feb 28 or 29.
        endDate.add(Calendar.MONTH,1)
        LogUtil.debug("end date = ${endDate.time}")

        val calendar =  Calendar.getInstance()
        // 開始日の月初日
        calendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1)
        // Only year, month and day are set, so the time of day stays the current time from
        // getInstance, not midnight.
        val firstDayOfStartMonth = calendar.time
        LogUtil.debug("First Day Of Start Month = $firstDayOfStartMonth")
        // The same Calendar is reused for the end month, e.g. an end date of Feb 28 gives Feb 1.
        calendar.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), 1)
        val firstDayOfNextMonth = calendar.time
        LogUtil.debug("First Day Of Next  Month = $firstDayOfNextMonth")
        return DateSelectBean(terminalDate,endDate.time,firstDayOfStartMonth,firstDayOfNextMonth)
    }
}
