/*
 * Buys tomorrow's train and checks that the complete screen opens the same booking, shown as the
 * server holds it. It then adds the trip to the calendar. The calendar step first makes
 * Robolectric refuse activities no app can handle. This shows the error dialog, whose OK tries
 * again once the check is off.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import com.net.eki.app.R
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import jp.co.lorsanor.ekinet.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BookingDetailsTicketLessActivityTest : AppTest() {

    @Test
    fun theCompleteScreenOpensTheBookingAsTheServerHoldsItAndAddsItToTheCalendar() {
        val complete = buyTomorrow(logInToTop())
        val bookNumber = complete.text(R.id.book_number)
        tap(complete.findViewById(R.id.confirm_booking_detail))
        val details = next() as BookingDetailsTicketLessActivity

        val tomorrow = LocalDate.now().plusDays(1)
        // The details must show the booking number read from the complete screen.
        assertEquals(bookNumber, details.text(R.id.book_number))
        // tomorrow's first はやぶさ after the offered 10:40, in the first free ordinary seat
        val ticket = details.findViewById<View>(R.id.booking_contents)
        assertEquals(listOf("${tomorrow.year}", "${tomorrow.monthValue}", "${tomorrow.dayOfMonth}", "東京", "11:00", "仙台",
            "12:31", "はやぶさ11号", "1", "1", "A", "普通車指定席"),
            listOf(R.id.year, R.id.month, R.id.day, R.id.departureTrainName, R.id.departureTime, R.id.arrivalTrainName,
                R.id.arrivalTime, R.id.displayTrainName, R.id.vehicleNo, R.id.seatNumber, R.id.seatAlphabet, R.id.seatType)
                .map { ticket.findViewById<TextView>(it).text.toString() })
        // one adult at 1,500 yen + 20 yen a km for the 352 km, paid by the user's card
        assertEquals(listOf("1", "8,540", "8,540", "VISA", "****-****-****-1234"),
            listOf(R.id.adult_person_number, R.id.subtotal_price, R.id.total_price, R.id.card_class, R.id.card_number)
                .map { details.text(it) })

        // The ride has not left yet, so it can still be cancelled.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cancel_frame).visibility)

        // with no calendar app the app says so, and its OK tries again once there is one
        shadowOf(app).checkActivities(true)
        tap(details.findViewById(R.id.calender_frame))
        dialog().positive()
        assertEquals("カレンダーに登録できませんでした。(7012SPAFJ121A)", dialog().findViewById<TextView>(R.id.dialog_title).text.toString())
        shadowOf(app).checkActivities(false)
        dialog().positive()
        val event = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT to CalendarContract.Events.CONTENT_URI, event.action to event.data)
        // Turns a time on tomorrow into epoch milliseconds in the device's zone, as the event
        // extras carry them.
        val at = { time: String -> tomorrow.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        assertEquals(at("11:00") to at("12:31"), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) to
            event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("はやぶさ11号（東京→仙台）", event.getStringExtra(CalendarContract.Events.TITLE))
    }
}
