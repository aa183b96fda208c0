/*
 * Tests the favourite list screen over rows that addFavorite writes straight into the app's
 * database. One test checks the order of the rows and deletion in edit mode. The other checks a
 * favourite whose train the server cannot locate, which leads to a search screen filled from it.
 * openList and rows are the shared path to the list and to its laid-out row views.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.net.eki.app.R
import java.util.Date
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.Const
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Puts in a favourite of a 東北新幹線 train going north through the app's own accessor, in the form
 * the complete screen stores one: an ordinary reserved seat, [seat] (car, row, letter) if one was
 * chosen, used last at [lastUsed].
 */
internal fun addFavorite(train: String, number: Int, from: String, to: String, departure: String, arrival: String,
                         dayType: Const.DayType = Const.DayType.WEEKDAY, seat: Triple<Int, Int, String>? = null,
                         lastUsed: Date = Date()) {
    // The route is fixed at 東北新幹線 and trainUpDown at 1 for every row made here. seatSelect follows
    // whether a seat was given, and latestUseDate sets the list order.
    TFavoritesAccessor().insert(TFavorites(groupName = "新幹線", categoryName = "東北新幹線", trainName = train,
        displayTrainName = "$train${number}号", trainNumber = number, trainUpDown = 1, departureStationName = from,
        arrivalStationName = to, departureTime = departure, arrivalTime = arrival, vehicleNumber = seat?.first,
        seatNumber = seat?.second, seatAlphabet = seat?.third,
        seatSelect = (if (seat == null) Const.SeatSelect.NON_SPECIFY else Const.SeatSelect.SPECIFY).value,
        ticketType = Const.TicketType.TICKET_LESS.value, equipmentType = Const.EquipmentType.RESERVED.value,
        nonSmoking = Const.NonSmoking.NON_SMOKING.value, hasTicket = Const.HasTicket.WITH.value, dayType = dayType.value,
        latestUseDate = lastUsed))
}

class FavoriteListTicketLessActivityTest : AppTest() {

    @Test
    fun listsTheFavouritesAndDeletesOneInEditMode() {
        val top = logInToTop()
        // Date(0) makes this the least recently used favourite, so it lists after the one added
        // next even though it was inserted first.
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", lastUsed = Date(0))
        addFavorite("やまびこ", 109, "東京", "郡山", "10:30", "11:10")
        val list = openList(top)
        assertEquals(listOf("やまびこ109号 10:30〜11:10", "はやぶさ11号 11:00〜12:31"), list.rows().map {
            "${it.findViewById<TextView>(R.id.display_train_name).text} ${it.findViewById<TextView>(R.id.time).text}"
        })

        // Edit mode must be on before a row's delete button is tapped.
        tap(list.findViewById<View>(R.id.header3).findViewById(R.id.edit))
        tap(list.rows()[0].findViewById(R.id.delete))
        dialog().positive()

        // The deletion is checked in the database as well as on screen: row 0 was やまびこ, so only
        // はやぶさ remains.
        assertEquals(listOf("はやぶさ"), TFavoritesAccessor().selectAll(mapOf(), listOf()).map { it.trainName })
        assertEquals(1, list.rows().size)
    }

    @Test
    fun aFavouriteThatCannotBeHeldOffersASearchFilledFromIt() {
        val top = logInToTop()
        // A train taken off the timetable since it was registered.
        addFavorite("はやぶさ", 99, "大宮", "仙台", "11:26", "12:31")
        // The server finds no train with this number and refuses the hold; the positive answer to
        // the dialog that follows opens the search.
        tap(openList(top).rows()[0].findViewById(R.id.todayBuy))
        dialog().positive()

        val search = next()
        // The departure time 11:26 appears as 11:25, the multiple of five below it.
        assertEquals(listOf("東北新幹線", "大宮", "仙台", "11:25"), listOf(R.id.spafj101_select_boarding_route_button,
            R.id.spafj101_select_start_station_text_view, R.id.spafj101_select_end_station_text_view,
            R.id.spafj101_boarding_time_button).map { search.text(it) })
    }

    private fun openList(top: Activity): FavoriteListTicketLessActivity {
        tap(top.findViewById(R.id.menu_favorite))
        return next() as FavoriteListTicketLessActivity
    }

    /**
     * Reads child views, so only rows that are laid out get counted; trainRows uses the adapter
     * instead.
     */
    private fun Activity.rows(): List<View> =
        findViewById<ListView>(R.id.favorite_list_item).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
}
