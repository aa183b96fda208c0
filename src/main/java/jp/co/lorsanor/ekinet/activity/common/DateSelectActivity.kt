/*
 * Runs the boarding-date picker screen: onCreateExecute sets the layout and title, hands start-up
 * to DateSelectPresenter, then wires the close button. createCalendarView, the DateSelectView
 * callback, fills two month calendars from one DateSelectBean and the shared calendarBean. Tapping
 * a day writes the date into the application-wide searchRouteTicketLessBean, clears a recorded
 * highlight, and returns modally to SearchRouteTicketLessActivity. currentViewId, filled by the
 * calendars' callbacks, is the state linking calendar setup to the day-tap handler.
 */
package jp.co.lorsanor.ekinet.activity.common

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.view.DateSelectView
import jp.co.lorsanor.ekinet.activity.ticketless.SearchRouteTicketLessActivity
import jp.co.lorsanor.ekinet.bean.view.DateSelectBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomCalendarView
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.common.DateSelectPresenter
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

/**
 * 乗車日選択画面
 */
class DateSelectActivity : BaseActivity(), DateSelectView {
    // MVP パターンのビュー＆プレゼンター
    private val presenter = DateSelectPresenter(this)

    /**
     * [currentViewId] 現在のビューID
     */
    private var currentViewId: Pair<Int,Int>? = null

    /**
     * 個別の初期処理
     *
     * @param savedInstanceState state
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // setContentView
        setContentView(R.layout.activity_date_select)

        // タイトルセット
        findViewById<TextView>(R.id.title_label_text_view).text =
                getString(R.string.confirm_ticket_less_spafj101_ride_date_title)

        // プレゼンターに処理を委譲
        presenter.initDsp()

        // イベントハンドラ設定
        setEventHandlers()
    }

    /**
     * カレンダーの生成
     *
     * @param dateRange 日付範囲
     */
    override fun createCalendarView(dateRange : DateSelectBean) {
        // Both calendars take currentDate from this shared bean, so each marks the same current
        // day.
        val calendarBean = CustomApplication.instance.temporaryHold.calendarBean

        // 開始月のカレンダーを作成
        findViewById<CustomCalendarView>(R.id.calenderViewFirst).run {
            // The first calendar shows the start month; both calendars get the same start and end
            // dates, so each is bounded by one range.
            targetMonth = dateRange.startMonth
            startDate = dateRange.startDate
            endDate = dateRange.endDate
            currentDate = calendarBean.currentDate
            setOnDayClickListener { dateUtility ->
                onClickDayView(dateUtility)
            }
            // Keeps the pair this calendar reports: first is a cell view ID, second a text colour;
            // whichever calendar reports last wins.
            setCurrentViewId { currentViewId = it }
            showCalendar()
        }

        // 終了月のカレンダーを作成
        findViewById<CustomCalendarView>(R.id.calenderViewSecond).run {
            // The second calendar shows the end month of the same range.
            targetMonth = dateRange.endMonth
            startDate = dateRange.startDate
            endDate = dateRange.endDate
            currentDate = calendarBean.currentDate
            setOnDayClickListener { dateUtility ->
                onClickDayView(dateUtility)
            }
            setCurrentViewId { currentViewId = it }
            showCalendar()
        }

    }

    /**
     * カレンダー 日付押下時動作
     *
     * @param dateUtility  日付ユーティリティクラス
     */
    private fun onClickDayView(dateUtility: DateUtility) {
        // The chosen date goes into the application-wide bean rather than an intent extra, with
        // departureDateSelected marking it as picked.
        CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.run {
            departureDate = dateUtility.date
            departureDateSelected = true
        }

        //背景色設定
        if (dateUtility.stringYMD != DateUtil().toFormatYMD(findViewById<CustomCalendarView>(R.id.calenderViewFirst).currentDate!!)) {
            // Only when the tapped day differs from the current date is the recorded cell reset:
            // background removed, saved colour restored; both calendars are searched, and ?.let
            // skips one lacking that view ID.
            findViewById<CustomCalendarView>(R.id.calenderViewFirst).findViewById<View>(currentViewId!!.first)?.let {
                it.findViewById<View>(R.id.date_text_section).setBackgroundResource(0)
                it.findViewById<TextView>(R.id.date_text).setTextColor(currentViewId!!.second)
            }
            findViewById<CustomCalendarView>(R.id.calenderViewSecond).findViewById<View>(currentViewId!!.first)?.let {
                it.findViewById<View>(R.id.date_text_section).setBackgroundResource(0)
                it.findViewById<TextView>(R.id.date_text).setTextColor(currentViewId!!.second)
            }
        }

        // 遷移＆画面閉じる
        startActivityModalClose(this, SearchRouteTicketLessActivity::class.java)
    }

    /**
     * イベントハンドラ設定
     */
    private fun setEventHandlers() {

        //close
        findViewById<ImageView>(R.id.close_image_button).setOnClickListener(object: CustomOnClickListener(this) {
            // Closing returns the same way but leaves searchRouteTicketLessBean unchanged.
            override fun onClickExecute(v: View?) {
                // 遷移＆画面閉じる
                startActivityModalClose(this@DateSelectActivity, SearchRouteTicketLessActivity::class.java)
            }
        })
    }

    /**
     * 画面ID　取得
     *
     * @return String 画面ID
     */
    override fun getScreenId() : String {
        // Fixed ID, matching the SPAFJ101 in the title string resource name.
        return "SPAFJ101"
    }
}
