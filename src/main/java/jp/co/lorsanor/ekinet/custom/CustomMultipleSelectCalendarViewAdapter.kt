/*
 * Renders one month's grid of day cells for a calendar where several days can be picked. Each cell
 * shows its day number and a weekday colour. A cell is dimmed when it is out of range or of the
 * excluded day type; otherwise it is clickable. Clickable cells and their colours are kept in
 * activeCellMap, so desabledAllViews and activeAllView can dim or restore every unselected cell at
 * once. Selection state is read from the shared dateSet in CustomApplication by matching the field
 * dateStr, which getView sets before calling the two helpers that read it.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.net.eki.app.R

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.poc.DateUtility

/**
 * Each dayArray entry maps to one grid cell by position. startDayCanSelect and lastDayCanSelect
 * bound the clickable range through isInvalid. Days that isLastMonth places before firstDayOfMonth
 * are left blank.
 */
class CustomMultipleSelectCalendarViewAdapter(private val mContext: Context,
                                              private val dayArray: List<DateUtility>,
                                              private val dayType: Int,
                                              private val startDayCanSelect: DateUtility,
                                              private val lastDayCanSelect: DateUtility,
                                              private val firstDayOfMonth: DateUtility) : BaseAdapter() {

    /**
     * setOnClickDayDateSetIsExists calls this with !!, so it must be registered before the grid
     * renders any day already in dateSet. Its Boolean is false for a tap and true when a cell is
     * drawn already selected.
     */
    private var onClickDay: ((DateUtility, View, Boolean) -> Unit)? = null

    private val mLayoutInflater = LayoutInflater.from(mContext)
    /**
     * Only clickable cells are stored, keyed by view, with the colour getDayColor gave them. The
     * selected-state white text does not overwrite this value.
     */
    private val activeCellMap = mutableMapOf<View, Int>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A convertView still carries the previous day's state, so the block below clears it
        // before rebinding.
        var dateCell: View = convertView ?: mLayoutInflater.inflate(R.layout.calendar_day_cell, parent, false)
        if (convertView != null) {
            // A recycled cell drops the text, listener and selection of the day it showed before.
            activeCellMap.remove(dateCell)
            dateCell.setOnClickListener(null)
            dateCell.alpha = 1f
            dateCell.findViewById<View>(R.id.date_text_section).background = null
            dateCell.findViewById<TextView>(R.id.date_text).apply { text = ""; alpha = 1f; typeface = Typeface.DEFAULT }
        }
        dateCell.id = View.generateViewId()
        val day = dayArray[position]

        // 前月の日付なら、処理なし
        if (isLastMonth(day.date)) return dateCell

        dateCell.findViewById<TextView>(R.id.date_text)
                .text = day.toFormat("d")

        val color: Int = getDayColor(day)
        dateCell.findViewById<TextView>(R.id.date_text)
                .setTextColor(color)

        // Dimmed days get only text alpha, no listener and no map entry, so desabledAllViews and
        // activeAllView never touch them.
        if (isInvalid(day.date) || isDateTypeCheck(day)) {
            dateCell.findViewById<TextView>(R.id.date_text).alpha = ALPHA_VAL
        } else {
            activeCellMap[dateCell] = color
            dateCell.setOnClickListener(object : CustomOnClickListener(dateCell.context) {
                override fun onClickExecute(localview: View?) {
                    // false tells the callback this is a user tap rather than a preselected cell.
                    if (onClickDay != null && !isInvalid(day.date)) {
                        onClickDay?.invoke(day, dateCell, false)
                    }
                }
            })

            // Must be set before the two helper calls below, which compare dateStr (yyyy/MM/dd)
            // against the strings in dateSet.
            dateStr = df.format(day.date)

            // Runs before the selected-state check, so a day already in dateSet is never dimmed
            // here.
            setAlphaDateSetIsMaxCnt(day, dateCell)

            setOnClickDayDateSetIsExists(day, dateCell)
        }

        return dateCell
    }

    /**
     * Dims every clickable cell not in selectViewSet by making its text black and setting the
     * whole cell to ALPHA_VAL.
     */
    fun desabledAllViews(selectViewSet: Set<View>) {
        for (v in activeCellMap.filterKeys { !selectViewSet.contains(it) }) {
            v.key.findViewById<TextView>(R.id.date_text)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.black))
            v.key.alpha = ALPHA_VAL
        }
    }

    /**
     * Reverses desabledAllViews for cells not in selectViewSet, restoring each cell's stored
     * colour and full opacity.
     */
    fun activeAllView(selectViewSet: Set<View>) {
        for (v in activeCellMap.filterKeys { !selectViewSet.contains(it) }) {
            v.key.findViewById<TextView>(R.id.date_text)
                    .setTextColor(v.value)
            v.key.alpha = 1f
        }
    }

    /**
     * Cells are built directly from dayArray, so no item object or id is exposed.
     */
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = dayArray.size

    fun setOnDayClickListener(callback: ((DateUtility, View, Boolean) -> Unit)) {
        this.onClickDay = callback
    }

    /**
     * Excluded day types and out-of-range days are black. Otherwise intTypeWeekdayColor RED maps
     * to the Sunday colour, BLUE to the Saturday colour, and any other value to black.
     */
    private fun getDayColor(target: DateUtility): Int {
        if (isDateTypeCheck(target)) {
            return ContextCompat.getColor(mContext, R.color.black)
        }

        return when {
            isInvalid(target.date) -> ContextCompat.getColor(mContext, R.color.black)
            else -> when (target.intTypeWeekdayColor) {
                Color.RED -> ContextCompat.getColor(mContext, R.color.weekday_text_color_sunday)
                Color.BLUE -> ContextCompat.getColor(mContext, R.color.weekday_text_color_saturday)
                else -> ContextCompat.getColor(mContext, R.color.black)
            }
        }
    }

    /**
     * A date is invalid unless startDayCanSelect.assertBeforeYMD or assertEqualYMD holds for it,
     * and it is also invalid whenever lastDayCanSelect.assertBeforeYMD holds for it.
     */
    private fun isInvalid(date: Date): Boolean =
            (!startDayCanSelect.assertBeforeYMD(date) && !startDayCanSelect.assertEqualYMD(date))
                    || lastDayCanSelect.assertBeforeYMD(date)

    private var dateStr: String = ""
    private val df = SimpleDateFormat("yyyy/MM/dd")

    /**
     * True when firstDayOfMonth is neither before nor equal to the date by these calls; such
     * leading cells stay blank in getView.
     */
    private fun isLastMonth(date: Date): Boolean = !firstDayOfMonth.assertBeforeYMD(date)
            && !firstDayOfMonth.assertEqualYMD(date)

    /**
     * When dayType is the WEEKDAY value, holidays are excluded; for any other dayType, weekdays
     * are excluded.
     */
    private fun isDateTypeCheck(date: DateUtility): Boolean =
            if (dayType == Const.DayType.WEEKDAY.value) date.isHoliday
            else date.isWeekday

    /**
     * With exactly 5 dates in dateSet, every other in-range day is drawn black and the whole cell
     * is set to ALPHA_VAL. For example, after a fifth pick, a sixth clickable day renders dimmed
     * but keeps its listener.
     */
    private fun setAlphaDateSetIsMaxCnt(target: DateUtility, dateCell: View) {
        // 選択上限件数に達している場合、未選択の日付を非活性表示にする
        if (CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet.size == 5
                && !CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet.contains(dateStr)
                && !isInvalid(target.date)) {
            dateCell.findViewById<TextView>(R.id.date_text)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.black))
            dateCell.alpha = ALPHA_VAL
        }
    }

    /**
     * The size check is implied by contains. A matching cell gets the today_bg background and
     * white bold text, and the callback receives true so the caller can learn which view is
     * selected.
     */
    private fun setOnClickDayDateSetIsExists(target: DateUtility, dateCell: View) {
        // 選択済みの日付を選択状態で表示し、コールバックに通知する
        if (CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet.size > 0
                && CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet.contains(dateStr)) {
            dateCell.findViewById<View>(R.id.date_text_section).setBackgroundResource(R.drawable.today_bg)
            dateCell.findViewById<TextView>(R.id.date_text).setTextColor(Color.WHITE)
            dateCell.findViewById<TextView>(R.id.date_text).typeface = Typeface.DEFAULT_BOLD
            onClickDay!!.invoke(target, dateCell, true)
        }
    }

    companion object {
        /**
         * Used both as text alpha for invalid days and as whole-cell alpha for days disabled by
         * the selection limit.
         */
        const val ALPHA_VAL = 0.2f
    }
}
