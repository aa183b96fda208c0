package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.net.eki.app.R
import java.util.Date
import jp.co.lorsanor.ekinet.util.poc.DateUtility

class CustomCalendarViewAdapter(private val mContext: Context, private val dayArray: List<DateUtility>,
                                private val currentDay: DateUtility, private val startDayCanSelect: DateUtility,
                                private val lastDayCanSelect: DateUtility, private val firstDayOfMonth: DateUtility): BaseAdapter() {

    private val mLayoutInflater = LayoutInflater.from(this.mContext)
    internal var onClickDay: ((DateUtility) -> Unit)? = null
    private var setCurrentViewId: ((Pair<Int, Int>) -> Unit)? = null

    /**
     * @param index
     * @param convertView
     * @param parent
     * @return View
     */
    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: this.mLayoutInflater.inflate(R.layout.calendar_day_cell, parent, false)
        // A fresh id is assigned on every bind, so the id reported for today matches the view
        // currently shown.
        view.id = View.generateViewId()

        val target = this.dayArray[index]
        // Leading cells before the first of the month get no text, color or click listener.
        if (this.isLastMonth(target.date)) {
            return view
        }
        // Show date
        val dataText = view.findViewById<TextView>(R.id.date_text)
        dataText.text = target.toFormat("d")

        // Show calendar
        // Font color
        view.findViewById<TextView>(R.id.date_text).setTextColor(getDayColor(target))
        // Alpha
        if (isInvalid(target.date)) {
            // Days outside the selectable range are dimmed but still receive the click listener
            // below.
            view.findViewById<TextView>(R.id.date_text).alpha = 0.2f
        }

        // Today's background
        if (isCurrentDay(target.date)) {
            view.findViewById<View>(R.id.date_text_section).setBackgroundResource(R.drawable.today_bg)
            // Set today's view id
            this.setCurrentViewId?.invoke(Pair(view.id, this.getColor(target)))
        }

        val onClickListener = object : CustomOnClickListener(this.mContext) {
            override fun onClickExecute(view: View?) {
                // Clicks are ignored when no callback is set or the day is outside the selectable
                // range.
                if (this@CustomCalendarViewAdapter.onClickDay == null || this@CustomCalendarViewAdapter.isInvalid(target.date)) {
                    return
                }
                // Highlight the selected day
                view!!.findViewById<View>(R.id.date_text_section).setBackgroundResource(R.drawable.today_bg)
                view.findViewById<TextView>(R.id.date_text).setTextColor(Color.WHITE)

                this@CustomCalendarViewAdapter.onClickDay!!.invoke(target)
            }
        }
        view.setOnClickListener(onClickListener)
        return view
    }

    override fun getItem(position: Int): Any? {
        // Cells are built from dayArray by index, so no item or id is exposed.
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return this.dayArray.size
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
     * Get the day color
     * @param target
     * @return int
     */
    private fun getDayColor(target: DateUtility) : Int {
        // Today
        if (this.isCurrentDay(target.date)) {
            // Checked before the range test, so today stays white even when it cannot be selected.
            return Color.WHITE
        }
        // Invalid
        if (this.isInvalid(target.date)) {
            return ContextCompat.getColor(this.mContext, R.color.black)
        }
        // Weekday
        return this.getColor(target)
    }

    /**
     * Judge if the date is out of the selectable range or not
     * @param date
     * @return boolean
     */
    internal fun isInvalid(date: Date): Boolean {
        // A day is invalid when it falls before startDayCanSelect or after lastDayCanSelect. Both
        // bounds are themselves selectable.
        return (!this.startDayCanSelect.assertBeforeYMD(date) && !this.startDayCanSelect.assertEqualYMD(date)) || this.lastDayCanSelect.assertBeforeYMD(date)
    }

    /**
     * Judge if the date is belong to the last month or not
     * @param date
     * @return boolean
     */
    private fun isLastMonth(date: Date): Boolean {
        // True for the leading days before firstDayOfMonth, which belong to the previous month.
        return !this.firstDayOfMonth.assertBeforeYMD(date) && !this.firstDayOfMonth.assertEqualYMD(date)
    }

    /**
     * Judge if the date is today as pointing to the argument or not
     * @param date Date
     * @return boolean
     */
    private fun isCurrentDay(date: Date): Boolean {
        return this.currentDay.assertEqualYMD(date)
    }

    /**
     * Get the color value of the date
     * @param target
     * @return int Color value
     */
    private fun getColor(target: DateUtility): Int {
        // RED maps to the Sunday color and BLUE to the Saturday color. Any other value falls back
        // to black.
        return when(target.intTypeWeekdayColor) {
            Color.RED -> {
                ContextCompat.getColor(this.mContext, R.color.weekday_text_color_sunday)
            }
            Color.BLUE -> {
                ContextCompat.getColor(this.mContext, R.color.weekday_text_color_saturday)
            }
            else -> {
                ContextCompat.getColor(this.mContext, R.color.black)
            }
        }
    }
}
