/*
 * Checks that route searches are recorded and offered again. Three searches are made from the
 * search screen, going back from the train list each time. The history screen then lists them.
 * Tapping a row returns to the search screen with that route filled in.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RouteSearchHistoryActivityTest : AppTest() {

    @Test
    fun pastSearchesListNewestFirstOnceEachAndATapFillsTheSearchScreen() {
        tap(logInToTop().findViewById(R.id.newReserve))
        var search = next()
        // With no searches yet, the history button starts disabled.
        assertFalse(search.findViewById<View>(R.id.spafj101_search_history_button).isEnabled)
        // The third search repeats the first, to show that a repeat is listed once.
        for ((route, from, to) in listOf(Triple("東北新幹線", "東京", "仙台"), Triple("上越新幹線", "東京", "新潟"),
                Triple("東北新幹線", "東京", "仙台"))) {
            search = searchAndComeBack(fillSearch(search, route, from, to))
        }

        tap(search.findViewById(R.id.spafj101_search_history_button))
        val history = next() as RouteSearchHistoryActivity
        val list = history.findViewById<ListView>(R.id.route_search_history_list)
        // Two rows, newest first: the repeated Tōhoku search is the latest, so it heads the list
        // above the Jōetsu one.
        assertEquals(listOf("東北新幹線 東京→仙台", "上越新幹線 東京→新潟"), (0 until list.childCount).map { list.getChildAt(it) }
            .map { row -> listOf(R.id.category_text_view, R.id.station_text_view).joinToString(" ") { row.findViewById<TextView>(it).text } })

        search = tapRow(history, R.id.route_search_history_list, "上越新幹線")
        assertEquals(listOf("上越新幹線", "東京", "新潟"), listOf(R.id.spafj101_select_boarding_route_button,
            R.id.spafj101_select_start_station_text_view, R.id.spafj101_select_end_station_text_view).map { search.text(it) })
        // The filled route is complete enough for the search button to be enabled.
        assertEquals(true, search.findViewById<View>(R.id.spafj101_search_route_button).isEnabled)
    }

    /** Searches and goes back from the train list to the search screen, which it returns. */
    private fun searchAndComeBack(search: Activity): Activity {
        tap(search.findViewById(R.id.spafj101_search_route_button))
        tap(next().findViewById(R.id.header_back_image_view))
        return next()
    }
}
