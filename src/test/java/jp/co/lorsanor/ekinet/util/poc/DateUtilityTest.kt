/*
 * Checks DateUtility from a late-evening date. dayOfDiff counts calendar days, so 23:00 to 01:00
 * the next day gives 1. monthOfDiff counts calendar months in either direction, so December back
 * to October gives 2.
 */
package jp.co.lorsanor.ekinet.util.poc

import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Test

/** The day and month differences that the date pick rests on. */
class DateUtilityTest {

    @Test
    fun differencesCountCalendarDaysAndMonths() {
        val lateEvening = DateUtility(GregorianCalendar(2026, Calendar.DECEMBER, 18, 23, 0).time)
        assertEquals(1, lateEvening.dayOfDiff(GregorianCalendar(2026, Calendar.DECEMBER, 19, 1, 0).time))
        assertEquals(0, lateEvening.dayOfDiff(GregorianCalendar(2026, Calendar.DECEMBER, 18, 6, 0).time))

        assertEquals(0, lateEvening.monthOfDiff(GregorianCalendar(2026, Calendar.DECEMBER, 3)))
        assertEquals(1, lateEvening.monthOfDiff(GregorianCalendar(2027, Calendar.JANUARY, 1)))
        assertEquals(2, lateEvening.monthOfDiff(GregorianCalendar(2026, Calendar.OCTOBER, 25)))
    }
}
