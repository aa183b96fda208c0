/*
 * Checks the route search screen: a full search that leads to the train list and saves one history
 * row, and the field checks that stop a search. fillSearch sets the route, stations, days ahead
 * and time, and returns the screen to use next. trainRows, at the end, reads the train list
 * through its adapter and is also used by the date-time picker test.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import com.net.eki.app.R
import java.time.LocalDate
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.accessor.db.TSearchRouteHistoriesAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchRouteTicketLessActivityTest : AppTest() {

    @Test
    fun aSearchListsTheTrainsOfTheRouteStationsDateAndTimeAndIsKept() {
        tap(logInToTop().findViewById(R.id.newReserve))
        // daysAhead = 1 keeps 15:00 in the future whatever the clock reads, so the past-time check
        // cannot refuse it.
        val search = fillSearch(next(), "東北新幹線", "東京", "仙台", daysAhead = 1, time = "15:00")
        assertEquals("15:00", search.text(R.id.spafj101_boarding_time_button))
        tap(search.findViewById(R.id.spafj101_search_route_button))

        val trains = next() as SelectTrainTicketLessActivity
        val tomorrow = LocalDate.now().plusDays(1)
        assertEquals("${tomorrow.monthValue}月 ${tomorrow.dayOfMonth}日 15:00",
            trains.text(R.id.ticket_departure_date) + " " + trains.text(R.id.ticket_departure_time))
        // Ten rows, because the server caps a search at SP.J.TicketLess.MaxDispTrainCnt, which the
        // top-screen test shows as 10.
        val rows = trainRows(trains)
        assertEquals(10, rows.size)
        // The server keeps only trains leaving at or after the asked time, soonest first.
        assertEquals(listOf("15:00 はやぶさ19号 東京 仙台", "15:30 やまびこ119号 東京 仙台"), rows.take(2))
        // Only a successful search leaves a history row; the refused searches in the next test
        // leave none.
        assertEquals(listOf("東北新幹線 東京 仙台"), TSearchRouteHistoriesAccessor().selectAll(mapOf(), listOf())
            .map { "${it.categoryName} ${it.departureStationName} ${it.arrivalStationName}" })
    }

    @Test
    fun theChecksShowTheirMessagesAndSearchNothing() {
        tap(logInToTop().findViewById(R.id.newReserve))
        var search = next()
        val button = search.findViewById<View>(R.id.spafj101_search_route_button)
        assertFalse(button.isEnabled)
        // The button is disabled while a field is missing; the check behind it still stands.
        tap(button)
        // All three missing-field messages appear at once, each under its own field.
        assertEquals(listOf("乗車路線を選択してください。(7009SPAFJ101A)", "乗車駅を選択してください。(7006SPAFJ101A)",
                "到着駅を選択してください。(7007SPAFJ101A)"),
            listOf(R.id.boarding_route_error_text_view, R.id.start_station_error_text_view, R.id.end_station_error_text_view)
                .map { search.text(it) })

        // Another route clears the stations chosen for the first.
        search = fillSearch(search, "東北新幹線", "東京", "仙台")
        // Choosing another route clears both stations back to their placeholders, and the search
        // button is disabled again.
        search = fillSearch(search, "上越新幹線")
        assertEquals(listOf("上越新幹線", "乗車駅を選択", "到着駅を選択"), listOf(R.id.spafj101_select_boarding_route_button,
            R.id.spafj101_select_start_station_text_view, R.id.spafj101_select_end_station_text_view).map { search.text(it) })
        assertFalse(search.findViewById<View>(R.id.spafj101_search_route_button).isEnabled)

        // The same station at both ends passes the field checks and is refused only on tap, with
        // the message under the departure field.
        search = fillSearch(search, "上越新幹線", "東京", "東京")
        tap(search.findViewById(R.id.spafj101_search_route_button))
        assertEquals("乗車駅と到着駅に同じ駅は指定できません。(5411SPAFJ101A)", search.text(R.id.start_station_error_text_view))

        // The stations are now valid, so only the date check is left to refuse 09:00 on the date
        // fillSearch leaves.
        search = fillSearch(search, "上越新幹線", "東京", "新潟", time = "09:00")
        tap(search.findViewById(R.id.spafj101_search_route_button))
        assertEquals("過去の日時は指定できません。(7008SPAFJ101A)", search.text(R.id.boarding_date_error_text_view))
        // The earlier station message is hidden again, so each tap redraws the errors from the
        // current fields.
        assertEquals(View.GONE, search.findViewById<View>(R.id.start_station_error_text_view).visibility)
        // None of the refused taps started an activity or wrote history.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(TSearchRouteHistoriesAccessor().selectAll(mapOf(), listOf()).isEmpty())
    }
}

/** The rows of the train list: departure time, train, stations. */
internal fun trainRows(trains: Activity): List<String> = trains.findViewById<ListView>(R.id.select_train_list_item).let { list ->
    (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map { row ->
        listOf(R.id.select_train_departure_time, R.id.train_info_text, R.id.select_train_departure_station_name,
            R.id.select_train_arrival_station_name).joinToString(" ") { row.findViewById<TextView>(it).text }
    }
}
