package jp.co.lorsanor.ekinet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import bookingserver.BookingServer
import com.net.eki.app.R
import java.net.URL
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import jp.co.lorsanor.ekinet.activity.common.LoginActivity
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomAsyncTask
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the app's tests. The device's key store and the booking server stand in as a phone and
 * the network would have them; the driver launches the app as the launcher does and follows it
 * from screen to screen, letting its asynchronous work finish at each step.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: BookingServer

    val app: CustomApplication get() = RuntimeEnvironment.getApplication() as CustomApplication

    @Before
    fun startHost() {
        // A phone's runtime has a handler that ends the app on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        AndroidKeyStoreProvider.install()
        // The device is in a time zone where it is ten in the morning, whenever the tests run,
        // so that the day's trains are still ahead; the app and the server share this clock.
        val minutes = Math.floorMod(10 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)))
        server = BookingServer.start(URL(app.getString(R.string.api_root_url)).port)
    }

    @After
    fun stopHost() {
        server.stop()
    }

    /** Launches the app at its launcher screen. */
    fun launch(): LoginActivity = open(LoginActivity::class.java)

    /** Fills in the login screen and taps its login button. */
    fun LoginActivity.logIn(id: String, password: String) {
        findViewById<EditText>(R.id.login_id_edit_text).setText(id)
        findViewById<EditText>(R.id.password_edit_text).setText(password)
        tap(findViewById(R.id.spafj001_login_button))
    }

    /**
     * Launches the app and logs in as a user of the booking server, declining to save the
     * password when asked; returns the top screen with its start-up work done.
     */
    fun logInToTop(id: String = "taro0101", password: String = "pass1234"): TopTicketLessActivity {
        launch().logIn(id, password)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.let { tap(it.findViewById<Button>(R.id.dialog_negative_button)) }
        return next() as TopTicketLessActivity
    }

    /** Creates and shows [clazz] as the system would for [intent], then lets its work finish. */
    fun <T : Activity> open(clazz: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(clazz, intent).setup().windowFocusChanged(true).get()
        settle()
        return activity
    }

    /** Opens the screen that the app started last. */
    fun next(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper until the app's requests to the server have all been answered. */
    fun settle() {
        val deadline = System.currentTimeMillis() + 30_000
        var quiet = 0
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle()
            if (CustomAsyncTask.asyncCount == 0 && shadowOf(Looper.getMainLooper()).isIdle) {
                quiet++
            } else {
                quiet = 0
            }
            Thread.sleep(10)
            check(System.currentTimeMillis() < deadline) { "the app's work did not finish" }
        }
    }

    /** Taps [view] and lets what it starts finish. */
    fun tap(view: View) {
        view.performClick()
        settle()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The dialog on the screen, by its message. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

    fun Dialog.message(): String = findViewById<TextView>(R.id.dialog_message).text.toString()

    fun Dialog.positive() = tap(findViewById<Button>(R.id.dialog_positive_button))
}
