/*
 * Callbacks a ticketless calendar screen gives its presenter: fill in favorite info, disable or
 * re-enable a set of views, and draw the calendar. It also moves on to favorite confirmation or a
 * route-search dialog, and handles set/cancel clicks.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import android.view.View

import java.util.Date

import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.util.poc.DateUtility

interface CalendarTicketLessView {

    fun setScreenInfo(favoriteInfoBean: FavoriteInfoBean)

    fun desabledAllViews(selectViewSet: Set<View>)

    /**
     * The date range and the month range are passed separately, so the drawn months may extend
     * beyond the selectable dates.
     */
    fun printCalender(startDate: Date, endDate: Date, startMonth: Date, endMonth: Date)

    fun activeAllView(selectViewSet: Set<View>)

    fun showFavoriteConfirmTicketLess(multiSeatHoldResponse: MultiSeatHoldResponseBean, favoriteInfo: FavoriteInfoBean)

    fun showSearchRootDialog(msg: String, minDate: Date)

    fun onClickSet(dateUtility: DateUtility, view: View, count: Int)

    fun onClickCancel(dateUtility: DateUtility, view: View, count: Int)

}
