package jp.co.lorsanor.ekinet.activity.ticketless

import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SeatMapTicketLessActivityTest : AppTest() {

    @Test
    fun ordinarySeatsOpenTheFirstOrdinaryCarAndTheNextCarCanBeShown() {
        val map = openSeats(logInToTop().searchTomorrow("東北新幹線", "東京", "仙台"), 0, R.id.select_train_normal)
        assertEquals("1", map.text(R.id.tv_vehicle_number))
        assertFalse(map.seat(15, "D").taken())
        tap(map.findViewById(R.id.previous_next))
        assertEquals("2", map.text(R.id.tv_vehicle_number))
        assertEquals(15 * 4, map.findViewById<ViewGroup>(R.id.seatmap_grid).seats().size)
    }

    @Test
    fun greenSeatsOpenTheGreenCarAndACarOfOtherSeatsShowsNone() {
        val map = openSeats(logInToTop().searchTomorrow("東北新幹線", "東京", "仙台"), 0, R.id.select_train_green)
        assertEquals("4", map.text(R.id.tv_vehicle_number))
        assertEquals(8 * 4, map.findViewById<ViewGroup>(R.id.seatmap_grid).seats().size)
        tap(map.findViewById(R.id.previous_vehicle))
        assertEquals("3", map.text(R.id.tv_vehicle_number))
        assertEquals("この号車には指定できる座席がありません。", dialog().message())
        assertEquals(View.GONE, map.findViewById<View>(R.id.seatmap_area).visibility)
    }

    @Test
    fun aTappedSeatOpensItsPanelAndLeavingItToTheSystemThenAsksFirst() {
        val map = openSeats(logInToTop().searchTomorrow("東北新幹線", "東京", "仙台"), 0, R.id.select_train_normal)
        tap(map.seat(3, "C"))
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.fixed_constraint_layout).visibility)
        assertEquals(listOf("1", "3", "C"), listOf(R.id.vehicle_number, R.id.seat_number, R.id.seat_alphabet).map { map.text(it) })
        tap(map.findViewById(R.id.random_select_seat))
        dialog().positive()
        val confirm = next() as ConfirmTicketLessActivity
        assertEquals(listOf("1", "1", "A"), listOf(R.id.vehicleNo, R.id.seatNumber, R.id.seatAlphabet).map { confirm.text(it) })
    }

    /** The list of a route in checkRouteNameList skips trains of another name; the row's own train is held. */
    @Test
    fun theSeatMapHasTheTrainOfTheTappedRowWhenTheListSkipsOne() {
        val trains = logInToTop().searchTomorrow("成田エクスプレス", "東京", "千葉")
        val row = trains.findViewById<ViewGroup>(R.id.select_train_list_item).getChildAt(1)
        val name = row.findViewById<TextView>(R.id.train_info_text).text.toString()
        val time = row.findViewById<TextView>(R.id.select_train_departure_time).text.toString()
        assertTrue(app.temporaryHold.searchTrainTicketLessBean.seatInfo!!.indexOfFirst { it.displayTrainName == name } > 1)
        val map = openSeats(trains, 1, R.id.select_train_normal)
        assertEquals(listOf(name, time), app.temporaryHold.trainSearchResultBean.seatInquiry!!.let { listOf(it.displayTrainName, it.timeStrFrom) })
        tap(map.findViewById(R.id.random_select_seat))
        val confirm = next() as ConfirmTicketLessActivity
        assertEquals(listOf(name, time), listOf(confirm.text(R.id.displayTrainName), confirm.text(R.id.departureTimeCenter)))
    }
}

/** Taps the seat [button] of the [row]th train in the list and opens the seat map. */
internal fun AppTest.openSeats(trains: SelectTrainTicketLessActivity, row: Int, button: Int): SeatMapTicketLessActivity {
    tap(trains.findViewById<ViewGroup>(R.id.select_train_list_item).getChildAt(row).findViewById(button))
    return next() as SeatMapTicketLessActivity
}

/** The seat images of the map, row by row, each row in its letters' order. */
internal fun ViewGroup.seats(): List<ImageView> =
    (0 until childCount).map { getChildAt(it) }.filterIsInstance<CardView>().map { it.getChildAt(0) as ImageView }

/** The cells of the map's grid: the letters, the seat numbers in the aisle and the seats. */
private fun SeatMapTicketLessActivity.cells(): List<View> =
    findViewById<ViewGroup>(R.id.seatmap_grid).let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }

private val View.cell get() = layoutParams as GridLayout.LayoutParams

/** The seat of the car as the map labels it: in the row of its number, under its letter. */
internal fun SeatMapTicketLessActivity.seat(number: Int, letter: String): ImageView {
    val row = cells().first { it is TextView && it.text == "$number" }.cell.rowSpec
    val column = cells().first { it is TextView && it.text == letter }.cell.columnSpec
    return cells().filterIsInstance<CardView>().single { it.cell.rowSpec == row && it.cell.columnSpec == column }
        .getChildAt(0) as ImageView
}

/** The labels on a line of the map: the letters on line 0, the seat number on each line below. */
internal fun SeatMapTicketLessActivity.labels(line: Int): String =
    cells().filterIsInstance<TextView>().filter { it.cell.rowSpec == GridLayout.spec(line) }.joinToString("") { it.text }

internal fun ImageView.taken() = shadowOf(drawable).createdFromResId == R.drawable.reserved
