/*
 * Backs the past-bookings tab: its rows are the presenter's past booking list, and loading more
 * asks the presenter to fetch further past bookings.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.fragment

import jp.co.lorsanor.ekinet.bean.view.BookingListPrintBean

open class PastBookingListTabFragment : AbstractBookingListTabFragment() {

    override val printDataList: MutableList<BookingListPrintBean>
        get() = bookingListPresenter.pastBookingList

    override fun getNextDataList(adapter: BookingListAdapter) {
        // The callback refreshes the adapter after the fetch, passing the same fixed string as the
        // future tab.
        bookingListPresenter.getPastBookingListInfo({ adapter.notifyDataSetChanged() }, "SPAFJ120-3")
    }
}
