/*
 * Checks the system error screen and where its back button leads, which depends on how far the
 * session got. The server is stopped, or stopped and started again, around a logout or a login.
 * startServer reassigns the shared server field on the port of the app's API URL, so the app
 * reaches the new server without any change.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.app.Activity
import bookingserver.BookingServer
import com.net.eki.app.R
import java.net.URL
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SystemErrorActivityTest : AppTest() {

    @Test
    fun theServersNoSessionAnswerLeadsHereAndBackToLogin() {
        val top = logInToTop()
        // The server restarts and forgets its sessions.
        server.stop()
        startServer()
        val error = logOutFrom(top)
        assertTrue(error.text(R.id.detail_message).startsWith(app.getString(R.string.message_JS1002_E)))
        assertEquals(app.getString(R.string.system_error_login_back), error.text(R.id.back_button))
        tap(error.findViewById(R.id.back_button))
        assertTrue(next() is LoginActivity)
    }

    @Test
    fun aFailureWhileLoggedInReturnsToTheTop() {
        val top = logInToTop()
        // The server stays down, giving JS7046 while still logged in. It is started again before
        // the tap so the top screen can load.
        server.stop()
        val error = logOutFrom(top)
        assertTrue(error.text(R.id.detail_message).startsWith(app.getString(R.string.message_JS7046_E)))
        assertEquals(app.getString(R.string.system_error_top_back), error.text(R.id.back_button))
        startServer()
        tap(error.findViewById(R.id.back_button))
        assertEquals(TopTicketLessActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The session is kept: going back to the top does not log out.
        assertTrue(app.temporaryHold.isLogin)
    }

    @Test
    fun aFailureWhileTheTopStartsReturnsToLogin() {
        launch().logIn("taro0101", "pass1234")
        server.stop()
        // The first screen after the login is passed over; the error screen follows it once the
        // top screen's own call fails.
        next()
        val error = next() as SystemErrorActivity
        assertEquals(app.getString(R.string.system_error_login_back), error.text(R.id.back_button))
        startServer()
        tap(error.findViewById(R.id.back_button))
        assertTrue(next() is LoginActivity)
    }

    private fun startServer() {
        // The port comes from the app's API root URL, so the app's requests reach this server.
        server = BookingServer.start(URL(app.getString(R.string.api_root_url)).port)
    }

    /** Logs out with the drawer; returns the screen that follows. */
    private fun logOutFrom(top: Activity): Activity {
        top.openDrawer()
        tap(top.findViewById(R.id.drawer_item_logout))
        dialog().positive()
        return next()
    }
}
