/*
 * Checks the favourite button on the complete screen. Each test buys tomorrow's train and then
 * reads the favourites table through TFavoritesAccessor. The tests cover a new favourite, a train
 * already saved as one, and a full list of twenty. tomorrowDayType classifies tomorrow with
 * DateUtility, as the app does when it stores a day type.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.net.eki.app.R
import java.util.Calendar
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.poc.DateUtility
import org.junit.Assert.assertEquals
import org.junit.Test

class CompleteTicketLessActivityTest : AppTest() {

    private val favorites = TFavoritesAccessor()

    @Test
    fun registersTheBoughtTrainAsAFavourite() {
        val complete = buyTomorrow(logInToTop())
        // The bought train is saved with no chosen seat and with tomorrow's day type.
        tap(complete.findViewById(R.id.add_favorite_button))

        val favorite = favorites.selectAll(mapOf(), listOf()).single()
        assertEquals("はやぶさ11 東京 11:00 仙台 12:31", with(favorite) {
            "$trainName$trainNumber $departureStationName $departureTime $arrivalStationName $arrivalTime"
        })
        assertEquals(Const.SeatSelect.NON_SPECIFY.value, favorite.seatSelect)
        assertEquals(tomorrowDayType().value, favorite.dayType)
        assertEquals(View.VISIBLE, complete.findViewById<View>(R.id.added_favorite_text).visibility)
    }

    @Test
    fun aTrainAlreadyAFavouriteShowsAsRegistered() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", tomorrowDayType())
        val complete = buyTomorrow(top)

        assertEquals(View.GONE, complete.findViewById<View>(R.id.add_favorite_button_area).visibility)
        assertEquals(View.VISIBLE, complete.findViewById<View>(R.id.added_favorite_text).visibility)
    }

    @Test
    fun aTwentyFirstFavouriteIsRefused() {
        val top = logInToTop()
        // Twenty distinct trains, numbered 101, 103, … 139 (101 + 2 × 19), fill the list.
        repeat(20) { addFavorite("やまびこ", 101 + 2 * it, "東京", "仙台", "06:30", "07:50") }
        tap(buyTomorrow(top).findViewById(R.id.add_favorite_button))

        assertEquals(app.getString(R.string.message_JS7015_W), dialog().findViewById<TextView>(R.id.dialog_title).text)
        // The refused favourite is not stored, so the count stays at twenty.
        assertEquals(20, favorites.selectAll(mapOf(), listOf()).size)
    }

    private fun tomorrowDayType(): Const.DayType {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time
        // A holiday by DateUtility gives HOLIDAY, and every other day gives WEEKDAY.
        return if (DateUtility(tomorrow).isHoliday) Const.DayType.HOLIDAY else Const.DayType.WEEKDAY
    }
}
