/*
 * Checks buying a favourite on several dates picked from its calendar. Each test adds a favourite
 * row, goes home so the top screen lists it, and uses choose to tap days in the calendar. Holding
 * the seats leads to the confirm screen, or to a dialog when the train is gone. days yields
 * candidate dates by the same holiday test as the app's DateUtility, so weekday and holiday
 * favourites get dates the calendar accepts.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import com.net.eki.app.R
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.accessor.db.TFavoritesAccessor
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.poc.DateUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CalendarTicketLessActivityTest : AppTest() {

    @Test
    fun buysAFavouriteOnTheChosenDates() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", lastUsed = Date(0))
        val days = days(Const.DayType.WEEKDAY).take(2).toList()
        choose(home(top), days)
        tap(next().findViewById(R.id.done_multi_button))
        // Without a chosen seat, the seats held are listed before they are bought.
        assertEquals(2, dialog().message().lines().size)
        dialog().positive()

        val complete = next() as FavoriteCompleteTicketLessActivity
        assertEquals("2", complete.text(R.id.done_count))
        assertEquals(days.map { it.monthDay() }, listOf(complete.text(R.id.date1), complete.text(R.id.date2)))
        assertTrue(TFavoritesAccessor().selectAll(mapOf(), listOf()).single().latestUseDate.time > 0)
    }

    @Test
    fun aDateWhoseSeatIsTakenIsShownAsNotBought() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", seat = Triple(1, 1, "A"))
        val days = days(Const.DayType.WEEKDAY).take(2).toList()
        // Buying the first date alone takes the fixed seat (1, 1, A), so the later two-date
        // purchase can buy only the second.
        choose(home(top), days.take(1))
        tap(next().findViewById(R.id.done_button))
        tap(next().findViewById(R.id.common_home_back_button))
        choose(next(), days)
        tap(next().findViewById(R.id.done_multi_button))

        val complete = next() as FavoriteCompleteTicketLessActivity
        // One purchase, on the second date.
        assertEquals("1 ${days[1].monthDay()}", complete.text(R.id.done_count) + " " + complete.text(R.id.date1))
        // The first date, whose seat was taken, is listed apart.
        assertEquals(days[0].monthDay(), complete.text(R.id.false_date2))
    }

    @Test
    fun cancellingTheHoldsFreesTheirSeats() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", seat = Triple(1, 1, "A"))
        val days = days(Const.DayType.WEEKDAY).take(2).toList()
        choose(home(top), days)
        tap(next().findViewById(R.id.cancel_Button))
        dialog().positive()

        // Choosing the same dates again holds seats anew, and every one of them is purchasable.
        choose(next(), days)
        assertTrue(next() is FavoriteConfirmTicketLessActivity)
        assertTrue(app.temporaryHold.favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList!!.all { it.purchasable })
    }

    @Test
    fun eachHeldSeatKeepsItsPageWhenTheScreenIsMadeAgain() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", seat = Triple(1, 1, "A"))
        val days = days(Const.DayType.WEEKDAY).take(2).toList()
        choose(home(top), days)
        // The screen is turned: the system makes it again and restores its pages.
        val confirm = Robolectric.buildActivity(FavoriteConfirmTicketLessActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().recreate().get()
        settle()

        // Sorted by each page's index, the pages must still show the two dates in order.
        assertEquals(days.map { "${it.dayOfMonth}" }, confirm.supportFragmentManager.fragments.filterIsInstance<MyFragment>()
            .sortedBy { it.index }.map { it.view!!.findViewById<TextView>(R.id.day).text.toString() })
    }

    @Test
    fun choosesAtMostFiveDatesOfTheFavouritesDayType() {
        val top = logInToTop()
        addFavorite("はやぶさ", 11, "東京", "仙台", "11:00", "12:31", Const.DayType.HOLIDAY)
        val holidays = days(Const.DayType.HOLIDAY).take(6).toList()
        // One weekday and six holidays are tapped for a holiday favourite. Only five holidays are
        // expected to count, the first five tapped.
        val calendar = choose(home(top), listOf(days(Const.DayType.WEEKDAY).first()) + holidays, decide = false)

        assertEquals("5", calendar.text(R.id.select_day_count))
        // The bean stores zero-padded year/month/day strings.
        assertEquals(holidays.take(5).map { "%d/%02d/%02d".format(it.year, it.monthValue, it.dayOfMonth) }.toSet(),
            app.temporaryHold.calendarTicketLessBean.dateSet)
    }

    @Test
    fun aFallbackSearchBeforeTenOpensTheDateTimeChangerOnItsTime() {
        val top = logInToTop()
        // A train taken off the timetable since it was registered.
        addFavorite("はやぶさ", 99, "上野", "仙台", "09:06", "10:31")
        choose(home(top), days(Const.DayType.WEEKDAY).take(1).toList())
        dialog().positive()
        tap(next().findViewById(R.id.spafj101_search_route_button))
        val trains = next() as SelectTrainTicketLessActivity
        tap(trains.findViewById(R.id.change_date))

        val picker = (trains.supportFragmentManager.findFragmentByTag("tag") as DialogFragment).dialog!!
            .findViewById<TimePicker>(R.id.time_picker)
        // The picker opens at 9:01, not at the favourite's 09:06.
        assertEquals(9 to 1, picker.hour to picker.minute)
    }

    /** The days after today, in the calendar's range, that are of [dayType]. */
    private fun days(dayType: Const.DayType) = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }
        .filter { DateUtility(Date.from(it.atStartOfDay(ZoneId.systemDefault()).toInstant())).isHoliday == (dayType == Const.DayType.HOLIDAY) }

    /**
     * Month and day without padding.
     */
    private fun LocalDate.monthDay() = "$monthValue/$dayOfMonth"

    /** Goes home with the footer, so that the top screen shows the favourites put in since it opened. */
    private fun home(screen: Activity): Activity {
        tap(screen.findViewById(R.id.menu_home))
        return next()
    }

    /** Opens the calendar of the top screen's first favourite, taps [days] and, if [decide], holds them. */
    private fun choose(top: Activity, days: List<LocalDate>, decide: Boolean = true): CalendarTicketLessActivity {
        // Always the first favourite in the list.
        tap(top.findViewById<ListView>(R.id.favoriteListItem).getChildAt(0).findViewById(R.id.selectBuy))
        val calendar = next() as CalendarTicketLessActivity
        for (day in days) {
            // A day in this month is in the first month view; any other is in the second.
            val month = calendar.findViewById<ViewGroup>(
                if (day.month == LocalDate.now().month) R.id.calenderViewFirst else R.id.calenderViewSecond)
            // The last child of a month view holds the day cells.
            val cells = month.getChildAt(month.childCount - 1) as ViewGroup
            // Picks the first cell whose text is the day's number.
            tap((0 until cells.childCount).map { cells.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.date_text).text == "${day.dayOfMonth}" })
        }
        if (decide) tap(calendar.findViewById(R.id.decision_button))
        return calendar
    }
}
