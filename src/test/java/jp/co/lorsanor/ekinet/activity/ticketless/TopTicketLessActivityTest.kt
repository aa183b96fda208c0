/*
 * Tests the top screen: what start-up loads from the server into the app's tables and settings,
 * the notice and its link, when the masters are fetched again, and the latest-booking card.
 * Favourites and masters are checked in the app's database through its accessors. routes backs
 * routeNames and is emptied by the refetch test.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.content.Context
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.net.eki.app.R
import java.time.LocalDate
import java.util.Calendar
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.accessor.db.MRoutesAccessor
import jp.co.lorsanor.ekinet.accessor.db.MStationsAccessor
import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.entity.MStations
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class TopTicketLessActivityTest : AppTest() {

    private val routes = MRoutesAccessor()

    @Test
    fun startUpLoadsTheMastersAndShowsTheNoticeAndTheThreeNewestFavourites() {
        launch()
        val favorites = TFavoritesAccessor()
        // Each pair is a train number and its days since last use, inserted out of order. The
        // screen shows the three most recent, so 1, 2 and 3 appear and 4 is left out.
        for ((number, daysAgo) in listOf(3 to 3, 1 to 1, 4 to 4, 2 to 2)) {
            favorites.insert(TFavorites(number, trainName = "はやぶさ", displayTrainName = "はやぶさ${number}号",
                departureStationName = "東京", arrivalStationName = "仙台", departureTime = "23:00", arrivalTime = "23:59",
                ticketType = Const.TicketType.TICKET_LESS.value,
                latestUseDate = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }.time))
        }
        val top = logInToTop()

        // Only the 新幹線 routes are compared, sorted, so other categories in the seed data don't
        // affect the check.
        assertEquals(listOf("上越新幹線", "東北新幹線"), routeNames().filter { it.endsWith("新幹線") })
        assertEquals(listOf("東京", "上野", "大宮", "宇都宮", "郡山", "仙台"), MStationsAccessor()
            .selectAll(mapOf("categoryName" to "東北新幹線"), listOf(), MStations::class.java).map { it.stationName })
        assertEquals("10", EkiNetUtil().getSystemInfos("SP.J.TicketLess.MaxDispTrainCnt"))

        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.noticeFrame).visibility)
        assertEquals("チケットレスサービスは試験運用中です。詳しくはこちら", top.text(R.id.notice))
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.reserveTrainFrame).visibility)
        // With no booking yet, the reserve frame shows and the ticket frame is hidden; the booking
        // test checks the reverse.
        assertEquals(View.GONE, top.findViewById<View>(R.id.ticketFrame).visibility)

        val list = top.findViewById<ListView>(R.id.favoriteListItem)
        assertEquals(listOf("はやぶさ1号", "はやぶさ2号", "はやぶさ3号"), (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.displayTrainName).text.toString()
        })
        // The start-up flag must be cleared once the top screen has loaded.
        assertEquals(false, app.temporaryHold.isTopIniting)
    }

    @Test
    fun aNoticeLinkWrittenWithoutQuotesIsAttachedToItsText() {
        // The href has no quotes, and the link must still end up as a URLSpan on the anchor text.
        server.setNotice("運休のお知らせ。<a href=https://www.example.com/ticketless/faq>詳しくはこちら</a>")
        val notice = logInToTop().findViewById<TextView>(R.id.notice)
        assertEquals("運休のお知らせ。詳しくはこちら", notice.text.toString())
        assertEquals(listOf("https://www.example.com/ticketless/faq"),
            (notice.text as Spanned).getSpans(0, notice.text.length, URLSpan::class.java).map { it.url })
    }

    @Test
    fun theMastersAreFetchedAgainOnlyWhenTheirVersionChanged() {
        val top = logInToTop()
        // Emptying the routes table shows whether a return to the top screen loads the masters
        // again.
        routes.deleteTable()
        tap(top.findViewById(R.id.newReserve))
        tap(next().findViewById(R.id.menu_home))
        val again = next() as TopTicketLessActivity
        // The stored version is unchanged, so nothing is fetched and the table stays empty.
        assertEquals(listOf<String>(), routeNames())

        // commit() writes synchronously, so the changed MASTER_DATA_VERSION is in place before the
        // next return to the top screen fetches the masters.
        app.getSharedPreferences("ekinetSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString(Const.SharedKey.MASTER_DATA_VERSION, "0").commit()
        tap(again.findViewById(R.id.newReserve))
        tap(next().findViewById(R.id.menu_home))
        // Only consumes the started top screen; the check is made on the database.
        next()
        assertEquals(true, routeNames().contains("東北新幹線"))
    }

    @Test
    fun theLatestBookingShowsAsACardThatOpensItsDetails() {
        val complete = buyTomorrow(logInToTop())
        val bookNumber = complete.text(R.id.book_number)
        tap(complete.findViewById(R.id.common_home_back_button))
        val top = next() as TopTicketLessActivity

        // A purchase still to ride switches the top screen from the reserve frame to the ticket
        // frame.
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.ticketFrame).visibility)
        assertEquals(View.GONE, top.findViewById<View>(R.id.reserveTrainFrame).visibility)
        val card = top.findViewById<View>(R.id.booking_contents)
        val tomorrow = LocalDate.now().plusDays(1)
        assertEquals(listOf("${tomorrow.year}", "${tomorrow.monthValue}", "${tomorrow.dayOfMonth}", "東京", "仙台"),
            listOf(R.id.year, R.id.month, R.id.day, R.id.departureTrainName, R.id.arrivalTrainName)
                .map { card.findViewById<TextView>(it).text.toString() })

        tap(card)
        assertEquals(bookNumber, (next() as BookingDetailsTicketLessActivity).text(R.id.book_number))
    }

    /**
     * Duplicates are removed because the master list sends one trainInfo per train name, so a
     * route's name repeats.
     */
    private fun routeNames() = routes.selectAll(mapOf(), listOf()).map { it.categoryName }.distinct().sorted()
}
