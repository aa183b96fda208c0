/*
 * Backs the future-bookings tab: its rows are the presenter's future booking list, and loading
 * more asks the presenter to fetch further future bookings.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.fragment

import jp.co.lorsanor.ekinet.bean.view.BookingListPrintBean

open class FutureBookingListTabFragment : AbstractBookingListTabFragment() {
    override val printDataList: MutableList<BookingListPrintBean>
        get() = bookingListPresenter.futureBookingList

    override fun getNextDataList(adapter: BookingListAdapter) {


        // When the fetch completes, the callback refreshes the adapter so the presenter's updated
        // list is redrawn.
        bookingListPresenter.getFutureBookingListInfo({ adapter.notifyDataSetChanged() }, "SPAFJ120-3")
    }
}
