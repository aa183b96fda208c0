/*
 * Drives the ticketless hold-and-buy path: log in, open a train's seat map, pick a seat, hold it
 * on the confirm screen, then buy it or cancel. Each step taps a view and casts next() to the
 * screen it expects. The taps must therefore come in this order, and a wrong cast fails the test.
 * firstTrainSeats and hold carry the shared path from the top screen to the confirm screen.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.View
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfirmTicketLessActivityTest : AppTest() {

    @Test
    fun aChosenSeatIsHeldThenBought() {
        val confirm = logInToTop().firstTrainSeats().hold(3, "C")
        // The price comes from the server's seat class rates and the stations' distance, rounded
        // up to tens, so it changes with the seed data.
        assertEquals(listOf("東京", "仙台", "はやぶさ11号", "1", "3", "C", "普通車指定席", "8,540"),
            listOf(R.id.departureTrainName, R.id.arrivalTrainName, R.id.displayTrainName, R.id.vehicleNo, R.id.seatNumber,
                R.id.seatAlphabet, R.id.seatType, R.id.total_price).map { confirm.text(it) })
        tap(confirm.findViewById(R.id.done_Button))
        val complete = next() as CompleteTicketLessActivity
        assertEquals(listOf("はやぶさ11号", "11:00〜12:31", "1号車 3番C席"),
            listOf(R.id.display_train_name, R.id.departure_time, R.id.common_seat_number_message).map { complete.text(it) })
        // Only presence is checked, because book numbers count up per reservation and the seeded
        // purchases take some of them first.
        assertTrue(complete.text(R.id.book_number).isNotEmpty())
    }

    /**
     * The map is laid out by the train's direction: an outbound train's numbers run from the back,
     * an inbound train's from the front, and a reversed train's letters run the other way.
     */
    @Test
    fun theSeatTappedOnTheMapOfATrainOfEachDirectionIsTheSeatHeld() {
        // Reassigned on each pass, because cancelling a hold lands on a new top screen, and the
        // next search must start from it.
        var top = logInToTop()
        for ((route, from, to, layout) in listOf(listOf("東北新幹線", "東京", "仙台", "DCBA15"),
                listOf("東北新幹線", "仙台", "東京", "ABCD1"), listOf("上越新幹線", "新潟", "東京", "DCBA1"))) {
            val map = openSeats(top.searchTomorrow(route, from, to), 0, R.id.select_train_normal)
            assertEquals(layout, map.labels(0) + map.labels(1))
            val confirm = map.hold(3, "C")
            assertEquals(listOf("1", "3", "C"), listOf(R.id.vehicleNo, R.id.seatNumber, R.id.seatAlphabet).map { confirm.text(it) })
            tap(confirm.findViewById(R.id.cancel_Button))
            dialog().positive()
            top = next() as TopTicketLessActivity
        }
    }

    @Test
    fun cancellingTheHoldReturnsToTheTopAndFreesTheSeat() {
        val map = logInToTop().firstTrainSeats()
        tap(map.findViewById(R.id.random_select_seat))
        val confirm = next() as ConfirmTicketLessActivity
        // With no seat chosen, the server takes the first free seat in car, row and letter order,
        // which is 1A on an empty car.
        assertEquals("1A", confirm.text(R.id.seatNumber) + confirm.text(R.id.seatAlphabet))
        tap(confirm.findViewById(R.id.cancel_Button))
        dialog().positive()
        val top = next() as TopTicketLessActivity
        // Cancelling removes the hold on the server, so the seat's image is no longer the reserved
        // one.
        assertFalse(top.firstTrainSeats().seat(1, "A").taken())
    }

    @Test
    fun aBoughtSeatShowsTakenAndCannotBeHeldAgain() {
        tap(logInToTop().firstTrainSeats().hold(1, "A").findViewById(R.id.done_Button))
        tap(next().findViewById(R.id.common_home_back_button))
        val map = (next() as TopTicketLessActivity).firstTrainSeats()
        assertTrue(map.seat(1, "A").taken())
        tap(map.seat(1, "A"))
        assertEquals(View.GONE, map.findViewById<View>(R.id.fixed_constraint_layout).visibility)
        tap(map.findViewById(R.id.random_select_seat))
        val confirm = next() as ConfirmTicketLessActivity
        // With 1A bought, the first free seat in that order is now 1B.
        assertEquals("1B", confirm.text(R.id.seatNumber) + confirm.text(R.id.seatAlphabet))
    }

    /** Opens the ordinary seats of tomorrow's first train after the offered time, 東京 to 仙台. */
    private fun TopTicketLessActivity.firstTrainSeats() =
        openSeats(searchTomorrow("東北新幹線", "東京", "仙台"), 0, R.id.select_train_normal)

    /** Picks the seat on the map and holds it. */
    private fun SeatMapTicketLessActivity.hold(number: Int, letter: String): ConfirmTicketLessActivity {
        tap(seat(number, letter))
        tap(findViewById(R.id.search_route_button))
        return next() as ConfirmTicketLessActivity
    }
}
