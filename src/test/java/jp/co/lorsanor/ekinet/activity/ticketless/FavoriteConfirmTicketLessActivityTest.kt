/*
 * Buys a stored favourite for today from the top screen's favourite list and checks the complete
 * screen against the purchase answer the app kept. addFavorite writes the row straight into the
 * database, with a chosen seat in car 2, row 5, letter C.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.widget.ListView
import com.net.eki.app.R
import java.time.LocalDate
import jp.co.lorsanor.ekinet.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoriteConfirmTicketLessActivityTest : AppTest() {

    @Test
    fun buysAFavouriteForTodayFromTheTopScreen() {
        val top = logInToTop()
        addFavorite("やまびこ", 109, "東京", "仙台", "10:30", "11:50", seat = Triple(2, 5, "C"))
        tap(top.findViewById(R.id.menu_home))
        tap(next().findViewById<ListView>(R.id.favoriteListItem).getChildAt(0).findViewById(R.id.todayBuy))
        val confirm = next() as FavoriteConfirmTicketLessActivity
        tap(confirm.findViewById(R.id.done_button))

        val complete = next() as FavoriteCompleteTicketLessActivity
        val today = LocalDate.now()
        assertEquals("1 ${today.monthValue}/${today.dayOfMonth}", complete.text(R.id.done_count) + " " + complete.text(R.id.date1))
        // single() fails if the answer carried more than one seat.
        assertEquals(app.temporaryHold.favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean.seatInfoList!!.single().bookNumber,
            complete.text(R.id.book_number1))
    }
}
