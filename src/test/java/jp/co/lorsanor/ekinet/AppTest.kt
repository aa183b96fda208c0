package jp.co.lorsanor.ekinet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import bookingserver.BookingServer
import com.net.eki.app.R
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import jp.co.lorsanor.ekinet.activity.common.LoginActivity
import jp.co.lorsanor.ekinet.activity.ticketless.SelectTrainTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.TopTicketLessActivity
import jp.co.lorsanor.ekinet.bean.view.BoardingRoute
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
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * Base of the app's tests. The device's key store and the booking server stand in as a phone and
 * the network would have them; the driver launches the app as the launcher does and follows it
 * from screen to screen, letting its asynchronous work finish at each step.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: BookingServer

    val app: CustomApplication get() = RuntimeEnvironment.getApplication() as CustomApplication

    /** The app's background tasks from their start until their answer is posted to the main looper. */
    private val tasks = AtomicInteger()

    @Before
    fun startHost() {
        // A phone's runtime has a handler that ends the app on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        AndroidKeyStoreProvider.install()
        // The device is in a time zone where it is ten in the morning, whenever the tests run,
        // so that the day's trains are still ahead; the app and the server share this clock.
        val minutes = Math.floorMod(10 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)))
        // Another build's tests on this machine may hold the port for a moment.
        val port = URL(app.getString(R.string.api_root_url)).port
        val deadline = System.currentTimeMillis() + 120_000
        while (!::server.isInitialized) {
            try {
                server = BookingServer.start(port)
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
        // The pool counts a task only once a thread takes it up, so settle() counts them from the start.
        ShadowPausedAsyncTask.overrideExecutor { task ->
            tasks.incrementAndGet()
            AsyncTask.SERIAL_EXECUTOR.execute { try { task.run() } finally { tasks.decrementAndGet() } }
        }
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
            if (tasks.get() == 0 && CustomAsyncTask.asyncCount == 0 && shadowOf(Looper.getMainLooper()).isIdle) {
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

    /**
     * Opens the screen's drawer menu with its button and lets it slide in: the host draws no
     * frames, so the last frame's scroll step is run as the display would.
     */
    fun Activity.openDrawer() {
        tap(findViewById(R.id.icon_menu_image_view))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(R.id.drawer_layout).computeScroll()
        settle()
    }

    /** Taps the first item of the list that [matches]. */
    fun AdapterView<*>.tapItem(matches: (Any?) -> Boolean) {
        performItemClick(null, (0 until adapter.count).first { matches(adapter.getItem(it)) }, 0)
        settle()
    }

    /**
     * From the top screen's footer, searches the trains of [route] from [from] to [to] for tomorrow
     * at the time the search screen offers, picking each on its screen; returns the train list.
     */
    fun TopTicketLessActivity.searchTomorrow(route: String, from: String, to: String): SelectTrainTicketLessActivity {
        tap(findViewById(R.id.menu_train))
        tap(next().findViewById(R.id.spafj101_select_boarding_route_button))
        next().findViewById<AdapterView<*>>(R.id.route_info_list).tapItem { (it as BoardingRoute).categoryName == route }
        for ((field, station) in listOf(R.id.spafj101_select_start_station_text_view to from, R.id.spafj101_select_end_station_text_view to to)) {
            tap(next().findViewById(field))
            next().findViewById<AdapterView<*>>(R.id.station_name_list).tapItem { it == station }
        }
        tap(next().findViewById(R.id.spafj101_boarding_date_button))
        val tomorrow = LocalDate.now().plusDays(1)
        val month = next().findViewById<ViewGroup>(
            if (tomorrow.month == LocalDate.now().month) R.id.calenderViewFirst else R.id.calenderViewSecond)
        val days = month.getChildAt(month.childCount - 1) as ViewGroup
        tap((0 until days.childCount).map { days.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.date_text).text == "${tomorrow.dayOfMonth}" })
        tap(next().findViewById(R.id.spafj101_search_route_button))
        return next() as SelectTrainTicketLessActivity
    }

    /** The dialog on the screen, by its message. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

    fun Dialog.message(): String = findViewById<TextView>(R.id.dialog_message).text.toString()

    fun Dialog.positive() = tap(findViewById<Button>(R.id.dialog_positive_button))
}
