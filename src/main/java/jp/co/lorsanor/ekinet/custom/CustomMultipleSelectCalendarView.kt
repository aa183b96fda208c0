/*
 * Renders one month as a header and a seven-column day grid, padded at the start so day 1 lands
 * under its weekday. Callers set startDate, endDate, dayType and targetMonth, register an optional
 * day listener, then call showCalendar. The listener must be set first, because it is handed to
 * the adapter only when the adapter is created. desabledAllViews and activeAllView pass through to
 * that adapter, so they need a showCalendar that got past its null check.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.net.eki.app.R

import java.util.Calendar
import java.util.Date

import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

/**
 *
 * 複数選択可能なカレンダービューのカスタムビュークラス
 */
class CustomMultipleSelectCalendarView : LinearLayout {
    // 選択日の開始日
    var startDate: Date? = null
    // 選択日の終了日
    var endDate: Date? = null
    // 表示するカレンダーの日付タイプ
    var dayType: Int? = null
    // 表示する対象月
    var targetMonth: Date? = null

    //フィールド定義
    private lateinit var inflater: LayoutInflater
    /**
     * Assigned only in showCalendar's non-null branch. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendarAdapter : CustomMultipleSelectCalendarViewAdapter
    /**
     * Read only in createAdapter, so setting it after showCalendar does not reach the adapter
     * already built.
     */
    private var onClickDay : ((DateUtility, View, Boolean) -> Unit)? = null

    constructor(context: Context): super(context) {
        init(context, null) // init初期化する
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflater = LayoutInflater.from(context)

    }

    /**
     * 日付クリックリスナー
     *
     * @param   callback
     */
    fun setOnDayClickListener(callback: (DateUtility, View, Boolean) -> Unit) {
        onClickDay = callback
    }

    /*
     *　カレンダーの表示
     */
    fun showCalendar() {
        // targetMonth is not checked here, yet convertDayArray needs it. Each successful call
        // appends a new header and grid to this layout without removing earlier ones.
        if(startDate != null && endDate != null && dayType != null) {
            val tmpStartDate = DateUtility(startDate!!)
            val tmpEndDate = DateUtility(endDate!!)
            val tmpDayType = dayType!!
            val dayArray = convertDayArray()
            val vwCalendar = inflater.inflate(R.layout.calendar_month_view, this, false)
            addView(vwCalendar)
            // The header is formatted from the first date of the month list.
            vwCalendar.findViewById<TextView>(R.id.month).text = dayArray[0].toJA_YM()
            val vwMonthDate = createGridView()
            calendarAdapter = createAdapter(dayArray, tmpStartDate, tmpEndDate, tmpDayType)
            vwMonthDate.adapter = calendarAdapter

            addView(vwMonthDate)
            // These params are read after addView, which supplies default layout params to a view
            // added without any.
            val prmLayout = vwMonthDate.layoutParams
            prmLayout.width = LayoutParams.MATCH_PARENT
            prmLayout.height = LayoutParams.MATCH_PARENT
            vwMonthDate.layoutParams = prmLayout
        } else {
            Log.e("showCalendar", "Start date or end date or current date is undefined.")
        }
    }

    /**
     *　全ビュー非活性処理
     *
     * @param   selectViewSet 選択ビュー
     */
    fun desabledAllViews(selectViewSet: Set<View> = LinkedHashSet()) {
        calendarAdapter.desabledAllViews(selectViewSet)
    }

    /**
     *　全ビュー活性処理
     *
     * @param   selectViewSet 選択ビュー
     */
    fun activeAllView(selectViewSet: Set<View> = LinkedHashSet()) {
        calendarAdapter.activeAllView(selectViewSet)
    }

    /**
     * GridViewの作成
     *
     * @return  グリットビュー
     */
    private fun createGridView(): GridView {
        val vwMonthDate = CustomExpandableGridView(context)
        vwMonthDate.numColumns = 7
        vwMonthDate.isHorizontalScrollBarEnabled = false
        vwMonthDate.isVerticalScrollBarEnabled = false
        return vwMonthDate
    }

    /**
     * Adapterの作成
     *
     * @param   diffDays 表示開始日から表示日数分の日付Listかん
     * @param   startDate 開始日
     * @param   endDate 終了日
     * @param   dayType 日付タイプ
     * @return  CustomMultipleSelectCalendarViewAdapter
     */
    private fun createAdapter(diffDays: List<DateUtility>, startDate: DateUtility, endDate: DateUtility, dayType: Int): CustomMultipleSelectCalendarViewAdapter {
        // カレンダー開始日を設定
        val firstDayOfWeek = simForFirstDayOfWeek(diffDays[0].date)
        // The grid starts on the Sunday before day 1. A month beginning on a Wednesday gives
        // offset 3, so a 30-day month fills 3 + 30 = 33 cells, starting three days before the 1st.
        val dateList: MutableList<DateUtility> = mutableListOf()
        val tmpDate = Calendar.getInstance()

        Log.i("createAdapter",  diffDays[0].stringYMD)
        tmpDate.time = diffDays[0].date
        tmpDate.add(Calendar.DATE, -firstDayOfWeek)
        tmpDate.firstDayOfWeek =  Calendar.MONDAY
        for (i in 0 until firstDayOfWeek + diffDays.size){
            dateList.add(DateUtility(tmpDate.time))
            tmpDate.add(Calendar.DAY_OF_MONTH, 1)
        }
        // Receives the padded list, fresh DateUtility objects built from the start and end dates,
        // and the month's first date.
        val adapter = CustomMultipleSelectCalendarViewAdapter(
            context,
            dateList,
            dayType,
            DateUtility(startDate.date),
            DateUtility(endDate.date),
            diffDays[0]
        )
        onClickDay?.let {
            adapter.setOnDayClickListener(
                it
            )
        }
        return adapter
    }

    /**
     *　Calendar日付マトリックス作成
     */
    private fun convertDayArray(): ArrayList<DateUtility> {
        // The range runs from targetMonth to one month later minus a day, so targetMonth is
        // expected to be the 1st. A targetMonth of January 15 would give January 15 through
        // February 14.
        val firstDayOfMonth = Calendar.getInstance()
        firstDayOfMonth.time = targetMonth     // 月初
        val lastDayOfMonth = Calendar.getInstance()
        lastDayOfMonth.time = targetMonth
        lastDayOfMonth.add(Calendar.MONTH, 1)
        lastDayOfMonth.add(Calendar.DAY_OF_MONTH, -1) // 月末

        LogUtil.debug("lastDayOfMonth:" + lastDayOfMonth.time)

        val dateArray = ArrayList<DateUtility>()
        val firstDay = DateUtility(firstDayOfMonth.time)
        val mDiffMonthSec = firstDay.dayOfDiff(DateUtility(lastDayOfMonth.time).date)
        // The range is inclusive, so it produces one more date than dayOfDiff returns. For
        // example, 29 gives 30 dates.
        for (i in 0..mDiffMonthSec) {
            val mTmpMonth = Calendar.getInstance()
            // Each date is offset from the first day afresh rather than added cumulatively to the
            // previous one.
            mTmpMonth.time = firstDay.date
            mTmpMonth.add(Calendar.DATE, i)
            dateArray.add(DateUtility(mTmpMonth.time))
        }
        return dateArray
    }

    /**
     * 対象の日付からカレンダー表示用に初日曜開始とする日付を作成する為の補正値を算出
     *
     * @param   date 表示対象の日付
     * @return  Int 補正値
     */
    private fun simForFirstDayOfWeek(date: Date): Int {
        val mTmpDate = Calendar.getInstance()
        mTmpDate.time = date
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the result is 0 to 6, the number of
        // leading days needed to reach back to Sunday.
        return mTmpDate.get(Calendar.DAY_OF_WEEK) - 1
    }
}
