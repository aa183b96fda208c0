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
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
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
import jp.co.lorsanor.ekinet.activity.ticketless.CompleteTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.SelectTrainTicketLessActivity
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

    /** Taps the row of the list [listId] on [screen] that shows [text], and opens the screen it starts. */
    fun tapRow(screen: Activity, listId: Int, text: String): Activity {
        val list = screen.findViewById<AdapterView<*>>(listId)
        val position = (0 until list.adapter.count).first { position ->
            arrayListOf<View>().also { list.getChildAt(position).findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
                .isNotEmpty()
        }
        list.performItemClick(list.getChildAt(position), position, 0)
        settle()
        return next()
    }

    /**
     * Fills the search screen as a person does: the route and the stations from their lists, the day
     * [daysAhead] after today from the calendar and the time from the time picker, each only if given;
     * returns the search screen so filled.
     */
    fun fillSearch(search: Activity, route: String, from: String? = null, to: String? = null,
                   daysAhead: Int? = null, time: String? = null): Activity {
        tap(search.findViewById(R.id.spafj101_select_boarding_route_button))
        var screen = tapRow(next(), R.id.route_info_list, route)
        for ((id, station) in listOf(R.id.spafj101_select_start_station_text_view to from,
                R.id.spafj101_select_end_station_text_view to to)) {
            if (station != null) {
                tap(screen.findViewById(id))
                screen = tapRow(next(), R.id.station_name_list, station)
            }
        }
        if (daysAhead != null) {
            tap(screen.findViewById(R.id.spafj101_boarding_date_button))
            val day = LocalDate.now().plusDays(daysAhead.toLong())
            val calendar = next().findViewById<ViewGroup>(
                if (day.month == LocalDate.now().month) R.id.calenderViewFirst else R.id.calenderViewSecond)
            val grid = (0 until calendar.childCount).map { calendar.getChildAt(it) }.filterIsInstance<GridView>().single()
            tap((0 until grid.childCount).map { grid.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.date_text).text == "${day.dayOfMonth}" })
            screen = next()
        }
        if (time != null) {
            tap(screen.findViewById(R.id.spafj101_boarding_time_button))
            val picker = dialog()
            picker.findViewById<TimePicker>(R.id.time_picker).run {
                hour = time.take(2).toInt()
                minute = time.takeLast(2).toInt() / 5
            }
            tap(picker.findViewById(R.id.done_button))
        }
        return screen
    }

    /**
     * From the top screen's footer, searches the trains of [route] from [from] to [to] for tomorrow
     * at the time the search screen offers; returns the train list.
     */
    fun TopTicketLessActivity.searchTomorrow(route: String, from: String, to: String): SelectTrainTicketLessActivity {
        tap(findViewById(R.id.menu_train))
        tap(fillSearch(next(), route, from, to, daysAhead = 1).findViewById(R.id.spafj101_search_route_button))
        return next() as SelectTrainTicketLessActivity
    }

    /**
     * Buys a seat as a person does from the top screen: 東北新幹線 東京 → 仙台 tomorrow, the first
     * train, an ordinary seat that the system picks; returns the complete screen.
     */
    fun buyTomorrow(top: TopTicketLessActivity): CompleteTicketLessActivity {
        val trains = top.searchTomorrow("東北新幹線", "東京", "仙台").findViewById<ListView>(R.id.select_train_list_item)
        tap(trains.getChildAt(0).findViewById(R.id.select_train_normal))
        tap(next().findViewById(R.id.random_select_seat))
        tap(next().findViewById(R.id.done_Button))
        return next() as CompleteTicketLessActivity
    }

    /** The dialog on the screen, by its message. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

    fun Dialog.message(): String = findViewById<TextView>(R.id.dialog_message).text.toString()

    fun Dialog.positive() = tap(findViewById<Button>(R.id.dialog_positive_button))
}
