package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.net.eki.app.R
import java.time.LocalDate
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.fragment.AbstractBookingListTabFragment
import jp.co.lorsanor.ekinet.activity.ticketless.fragment.PastBookingListTabFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowInstrumentation

class BookingListTicketLessActivityTest : AppTest() {

    @Test
    fun theFooterListsTheTripsAndOpensTheirDetails() {
        val complete = buyTomorrow(logInToTop())
        val bookNumber = complete.text(R.id.book_number)
        tap(complete.findViewById(R.id.common_home_back_button))
        tap(next().findViewById(R.id.menu_reserve))
        val list = next() as BookingListTicketLessActivity
        assertEquals(listOf("${LocalDate.now().plusDays(1).monthValue}", bookNumber), list.rows(0))

        list.showPast()
        // the seed's rides, yesterday's first
        assertEquals(listOf("${LocalDate.now().minusDays(1).monthValue}", "000001"), list.rows(1).take(2))
        list.tab(1).performItemClick(null, 1, 0)
        settle()
        val details = next() as BookingDetailsTicketLessActivity
        assertEquals("000001", details.text(R.id.book_number))
        // a ride that has left can't be changed
        assertEquals(View.GONE, details.findViewById<View>(R.id.cancel_frame).visibility)

        tap(details.findViewById<View>(R.id.header).findViewById(R.id.header_back_image_view))
        val again = next() as BookingListTicketLessActivity
        assertEquals(1, again.findViewById<ViewPager>(R.id.booking_list_view_pager).currentItem)
    }

    @Test
    fun scrollingToTheBottomOfATabLoadsItsNextRides() {
        // a finger scrolls the list, so the screen is in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        tap(logInToTop().findViewById(R.id.menu_reserve))
        val list = (next() as BookingListTicketLessActivity).apply { showPast() }
        val past = list.tab(1)
        // the seed's eleven rides, a page of ten at a time
        assertEquals(10, list.rows(1).count { it.length == 6 })
        // down past the end of the first page and on, where the server has no more
        repeat(10) {
            past.scrollListBy(300)
            settle()
        }
        var month = 0
        val rides = (1..11).flatMap { n ->
            val day = LocalDate.now().minusDays(2L * n - 1)
            listOfNotNull("${day.monthValue}".takeIf { day.monthValue != month }, "%06d".format(n)).also { month = day.monthValue }
        }
        assertEquals(rides, list.rows(1))
    }

    /** Taps the tab of the past rides. */
    private fun BookingListTicketLessActivity.showPast() {
        findViewById<TabLayout>(R.id.booking_list_tab_layout).getTabAt(1)!!.select()
        settle()
    }

    /** The list of the tab at [position] (0: future, 1: past). */
    private fun BookingListTicketLessActivity.tab(position: Int): ListView =
        supportFragmentManager.fragments.filterIsInstance<AbstractBookingListTabFragment>()
            .first { (it is PastBookingListTabFragment) == (position == 1) }.view!!.findViewById(R.id.booking_list)

    /** Each row of a tab as it shows: a month header's month, or a trip's booking number. */
    private fun BookingListTicketLessActivity.rows(position: Int): List<String> = tab(position).let { list ->
        (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            (row.findViewById<TextView>(R.id.departure_month) ?: row.findViewById(R.id.reserve_number)).text.toString()
        }
    }
}
