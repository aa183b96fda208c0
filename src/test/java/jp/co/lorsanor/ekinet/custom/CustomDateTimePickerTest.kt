package jp.co.lorsanor.ekinet.custom

import android.app.Dialog
import android.widget.NumberPicker
import android.widget.TimePicker
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.SelectTrainTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.trainRows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The date-time changer of the train list. */
class CustomDateTimePickerTest : AppTest() {

    @Test
    fun theChangerSearchesAgainFromTheChosenTime() {
        val trains = searchTomorrowAtThree().get()
        tap(trains.findViewById(R.id.change_date))
        dialog().turnTo("18:00")
        tap(dialog().findViewById(R.id.done_button))

        assertEquals("18:00", trains.text(R.id.ticket_departure_time))
        assertEquals(listOf("18:00 はやぶさ25号 東京 仙台", "18:30 やまびこ125号 東京 仙台"), trainRows(trains).take(2))
        assertEquals(7, trainRows(trains).size)
    }

    @Test
    fun afterACancelThePickerOpensOnTheHeldDateAndTime() {
        val screen = searchTomorrowAtThree()
        tap(screen.get().findViewById(R.id.change_date))
        dialog().turnTo("18:00")
        // A call comes in: the changer closes and keeps the time turned to.
        screen.pause().resume()
        settle()
        tap(screen.get().findViewById(R.id.change_date))
        assertEquals("1 18:00", dialog().shows())
        dialog().turnTo("20:00")
        tap(dialog().findViewById(R.id.cancel_button))

        tap(screen.get().findViewById(R.id.change_date))
        assertEquals("1 15:00", dialog().shows())
    }

    @Test
    fun theNowButtonHoldsTheTimeTheWheelsShow() {
        // The boarding time is rounded up to the minute, finer than the wheels' five-minute steps.
        server.setSystemInfo("SPAP.J.TicketLess.RoundUpBoardingTime", "1")
        val trains = searchTomorrowAtThree().get()
        tap(trains.findViewById(R.id.change_date))
        tap(dialog().findViewById(R.id.now_time))
        val shown = dialog().shows().substringAfter(" ")
        tap(dialog().findViewById(R.id.done_button))

        assertEquals(shown, trains.text(R.id.ticket_departure_time))
    }

    /** Searches 東北新幹線 東京 → 仙台 for tomorrow at 15:00; returns the train list's controller. */
    private fun searchTomorrowAtThree(): ActivityController<SelectTrainTicketLessActivity> {
        tap(logInToTop().findViewById(R.id.newReserve))
        tap(fillSearch(next(), "東北新幹線", "東京", "仙台", daysAhead = 1, time = "15:00")
            .findViewById(R.id.spafj101_search_route_button))
        val screen = Robolectric.buildActivity(SelectTrainTicketLessActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().windowFocusChanged(true)
        settle()
        return screen
    }

    /** Turns the time wheels as a person does. */
    private fun Dialog.turnTo(time: String) = findViewById<TimePicker>(R.id.time_picker).run {
        hour = time.take(2).toInt()
        minute = time.takeLast(2).toInt() / 5
    }

    /** The days from today on the date wheel and the time on the time wheels. */
    private fun Dialog.shows(): String = findViewById<TimePicker>(R.id.time_picker).let {
        "${findViewById<NumberPicker>(R.id.date_picker).value} %02d:%02d".format(it.hour, it.minute * 5)
    }
}
