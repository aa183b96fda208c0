/*
 * Draws one month as a title above a seven-column grid of day cells and lets a caller react to
 * taps on days. The caller sets targetMonth, startDate, endDate and currentDate and registers any
 * callbacks. It then calls showCalendar. That method builds the month's dates, pads them with the
 * days before the first so that it lands in its weekday column, and hands the list to
 * CustomCalendarViewAdapter. The adapter gets the callbacks only when it is created. A callback
 * that is set after showCalendar therefore never reaches the grid that is already shown.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.net.eki.app.R
import java.util.Calendar
import java.util.Date
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

class CustomCalendarView: LinearLayout {

    private lateinit var inflater: LayoutInflater
    /**
     * These are held only so that createAdapter can pass them to the adapter; they stay null until
     * the setters are called.
     */
    private var onClickDay: ((DateUtility) -> Unit)? = null
    private var setCurrentViewId: ((Pair<Int, Int>) -> Unit)? = null

    // Dates
    var currentDate: Date? = null
    /**
     * convertDayArray treats this as the first day of the month: it counts forward one month and
     * back one day to find the last day.
     */
    var targetMonth: Date? = null
    /**
     * startDate and endDate bound the days that can be picked and are passed to the adapter as its
     * selectable range; currentDate marks the day that gets the today background.
     */
    var startDate: Date? = null
    var endDate: Date? = null

    constructor(context: Context) : super(context) {
        this.init(context, null)
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        this.init(context, attributes)
    }

    constructor(context: Context, attributes: AttributeSet, defStyle: Int) : super(context, attributes, defStyle) {
        this.init(context, attributes)
    }

    /**
     * Constructor calls this initializer
     * @param context
     * @param attributes
     */
    private fun init(context: Context, attributes: AttributeSet?) {
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * Callback invoked when a day is clicked
     * @param callback
     * @return void
     */
    fun setOnDayClickListener(callback: (DateUtility) -> Unit) {
        this.onClickDay = callback
    }

    /**
     * Callback receiving the current day's view id and color
     * @param callback
     * @return void
     */
    fun setCurrentViewId(callback: (Pair<Int, Int>) -> Unit) {
        this.setCurrentViewId = callback
    }

    /**
     * Show the calendar screen
     * @return void
     */
    fun showCalendar() {
        // targetMonth is not checked here, but convertDayArray reads it.
        if (this.startDate == null || this.endDate == null || this.currentDate == null) {
            Log.e("showCalendar", "Start date or end date or current date is undefined.")
            return
        }
        // 0.Initialize arrays
        val startDateUtil = DateUtility(this.startDate!!)
        val endDateUtil = DateUtility(this.endDate!!)
        val currentDateUtil = DateUtility(this.currentDate!!)
        val dayArray = convertDayArray()

        // 1.Add view
        // Show title
        val monthView = this.inflater.inflate(R.layout.calendar_month_view, this,false)
        // Each call appends a title and a grid to this layout, so calling it again stacks another
        // month below the first.
        this.addView(monthView)
        val title = monthView.findViewById<TextView>(R.id.month)
        title.text = dayArray[0].toJA_YM()

        // 2.Show grid
        val calendarGridView = createGridView()

        // 3.Apply adapter
        val adapter = createAdapter(dayArray, startDateUtil, endDateUtil, currentDateUtil)
        calendarGridView.adapter = adapter
        // Add grid
        this.addView(calendarGridView)
        // The params are read after addView because addView gives the grid default layout params,
        // so they exist at this point.
        val layoutParams = calendarGridView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        calendarGridView.layoutParams = layoutParams
    }

    /**
     * Create a gridview
     * @return GridView
     */
    private fun createGridView(): GridView {
        val calendarGridView = CustomExpandableGridView(this.context)
        // There is one column per weekday, and column 0 is Sunday, which matches the padding from
        // simForFirstDayOfWeek.
        calendarGridView.numColumns = 7
        calendarGridView.isHorizontalScrollBarEnabled = false
        calendarGridView.isVerticalScrollBarEnabled = false
        return  calendarGridView
    }

    /**
     * Create a gridview's adapter
     * @param dayArray
     * @param startDateUtil
     * @param endDateUtil
     * @param currentDateUtil
     * @return CustomCalendarViewAdapter
     */
    private fun createAdapter(dayArray: ArrayList<DateUtility>, startDateUtil: DateUtility,
                              endDateUtil: DateUtility, currentDateUtil: DateUtility): CustomCalendarViewAdapter {
        val firstDayOfMonth = dayArray[0]
        val spaceNum = simForFirstDayOfWeek(firstDayOfMonth.date)
        val dList = ArrayList<DateUtility>()
        val nowCal = Calendar.getInstance()
        Log.i("createAdapter", firstDayOfMonth.stringYMD)
        nowCal.time = firstDayOfMonth.date
        // The list starts spaceNum days before the 1st. For a 31-day month whose 1st is a
        // Wednesday, spaceNum is 3, so the grid has 34 cells: the Sunday, Monday and Tuesday
        // before, then days 1 to 31.
        nowCal.add(Calendar.DAY_OF_MONTH, -spaceNum)
        nowCal.firstDayOfWeek = Calendar.MONDAY
        val length = dayArray.size + spaceNum
        for (i in 0 until length) {
            dList.add(DateUtility(nowCal.time))
            nowCal.add(Calendar.DAY_OF_MONTH, 1)
        }
        // The adapter gets new DateUtility objects built from each date, plus the month's first
        // day so it can tell the padding cells apart.
        val adapter = CustomCalendarViewAdapter(
                this.context, dList, DateUtility(currentDateUtil.date),
                DateUtility(startDateUtil.date), DateUtility(endDateUtil.date),
                dayArray[0])
        // Add event to the adapter
        this.onClickDay?.let { adapter.setOnDayClickListener(it) }
        this.setCurrentViewId?.let { adapter.setCurrentViewId(it) }
        return adapter
    }

    /**
     * Build the list of days in the target month
     * @return ArrayList<DateUtility>
     */
    private fun convertDayArray(): ArrayList<DateUtility> {
        val startCal = Calendar.getInstance()
        startCal.time = this.targetMonth
        val endCal = Calendar.getInstance()
        endCal.time = this.targetMonth
        // Example: a targetMonth of 1 March gives 1 April, then 31 March as the last day.
        endCal.add(Calendar.MONTH, 1)
        endCal.add(Calendar.DATE, -1)
        LogUtil.debug("lastDayOfMonth:" + endCal.time)

        // Set the day of month array
        val monthArray = ArrayList<DateUtility>()
        // First day
        val startDay = DateUtility(startCal.time)
        // Last day
        val endDay = DateUtility(endCal.time)
        // The loop adds dayOfDiff + 1 entries starting at the first day, so if dayOfDiff returns
        // 30 for 1 to 31 March, all 31 days are listed.
        val dayOfDiff = startDay.dayOfDiff(endDay.date) + 1
        for (i in 0 until dayOfDiff) {
            // A new Calendar is made for each day from the first day and offset i, so each entry
            // is its own Date and not a shared instance.
            val cal = Calendar.getInstance()
            cal.time = startDay.date
            cal.add(Calendar.DAY_OF_MONTH, i)
            monthArray.add(DateUtility(cal.time))
        }
        return monthArray
    }

    /**
     * Get the number of blank cells before the target date in its week
     * @param targetDate
     * @return int
     */
    private fun simForFirstDayOfWeek(targetDate: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = targetDate
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the number of
        // blank cells before the date in a week that starts on Sunday; a Wednesday (4) gives 3.
        return cal.get(Calendar.DAY_OF_WEEK) - 1
    }
}
