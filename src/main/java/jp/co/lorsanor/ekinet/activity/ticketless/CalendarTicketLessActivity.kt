/*
 * Shows one saved ticketless favorite trip above two month calendars, lets the user pick several
 * travel days, and hands reservation off to a presenter. The activity implements
 * CalendarTicketLessView and passes itself to CalendarTicketLessPresenter, which receives the
 * saved favorite in onCreateExecute and gets each calendar tap; the view methods draw the ticket,
 * the calendars and the per-cell selection state. The chosen days live in a HashSet of day strings
 * taken from the app-wide temporaryHold, so a selection is still there when the screen is rebuilt.
 * Leaving through the back key or the header back icon replaces that held set with a new empty
 * one. Onward screens also receive their input through temporaryHold fields that are filled before
 * the transition starts.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.CalendarTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomMultipleSelectCalendarView
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.CalendarTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

import org.apache.commons.lang3.builder.ToStringBuilder

class CalendarTicketLessActivity : BaseActivity(), CalendarTicketLessView {

    /**
     * Built while the activity is constructed, before any layout exists, so the presenter must not
     * reach views until onCreateExecute has called setContentView.
     */
    private val presenter = CalendarTicketLessPresenter(this)

    /** 駅ねっと共通関係処理Util */
    val ekiNetUtil: EkiNetUtil = EkiNetUtil()
    /** 時刻関係処理Util */
    private val dateUtil: DateUtil = DateUtil()

    /**
     * Holds the same set object as the held calendarTicketLessBean at construction time, so each
     * add or remove here also changes the app-wide hold; adding a day that is already present
     * leaves a single entry.
     */
    private var dateSet: HashSet<String> = CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet
    /**
     * Reduces each picked Date to a day string, so two Date values on the same day with different
     * times map to the same set entry.
     */
    private val df: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
    /** 列車表示名の表示サイズ */
    private val displayDisplayTrainNameTextSize: Float = 12.toFloat()
    /** 列車表示名の表示サイズ（変換済） */
    val defaultDisplayTrainNameSize: Float = CustomApplication.instance.resources.displayMetrics.density * displayDisplayTrainNameTextSize


    /**
     * 初期表示
     * @param savedInstanceState Bundle
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        LogUtil.debug("カレンダー画面 初期表示開始")
        // The layout is set before the header and presenter.init, because the view callbacks the
        // presenter drives look views up with findViewById.
        setContentView(R.layout.activity_calendar_ticket_less)
        val title = resources.getString(R.string.calender_spafj111_title)
        setWhiteHeader(title, true)
        // The favorite is read from the held calendar bean, not from an Intent.
        this.presenter.init(CustomApplication.instance.temporaryHold.calendarTicketLessBean.favoriteInfoBean)

        // イベント発生部品追加
        this.setEvents()
        // Rebuilds the footer for a selection that survived in the held set: it becomes visible,
        // shows the set size as the count and turns the deselect text green; with an empty set the
        // footer keeps its layout default.
        if (this.dateSet.size > 0) {
            // 選択あり
            // フッター有効
            val activityView = this.findViewById<View>(R.id.footer)
            activityView.visibility = View.VISIBLE
            val textView = this.findViewById<TextView>(R.id.select_day_count)!!
            textView.text = this.dateSet.size.toString()
            (this.findViewById<TextView>(R.id.deselection))!!.setTextColor(ContextCompat.getColor(this, R.color.btn_text_color_light_green))
        }
    }

    /**
     * キーダウン
     * @param keyCode キーコード
     * @param event キーイベント
     * @return boolean キーダウンしたキーがどの処理に該当するかによって、処理をさせるかさせないか
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through CustomOnClickListener.onClick with a null view so it takes the
        // same onClickExecute path as a tap; it empties the held days and goes back to the
        // favorite list, then the key is still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            object : CustomOnClickListener(this) {
                override fun onClickExecute(v: View?) {
                    CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet = HashSet()
                    // 画面遷移
                    this@CalendarTicketLessActivity.startActivityBack(this@CalendarTicketLessActivity, FavoriteListTicketLessActivity::class.java)
                }
            }.onClick(null)
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * カレンダー表示処理
     * @param startDate カレンダー開始日
     * @param endDate カレンダー終了日
     * @param startMonth 当月
     * @param endMonth 来月
     */
    override fun printCalender(startDate: Date, endDate: Date, startMonth: Date, endMonth: Date) {
        LogUtil.debug("カレンダー画面 初期表示処理")
        LogUtil.debug("startDate = [" + startDate + "]")
        LogUtil.debug("endDate = [" + endDate + "]")
        LogUtil.debug("startMonth = [" + startMonth + "]")
        LogUtil.debug("endMonth = [" + endMonth + "]")
        // カレンダー生成
        val calenderViewFirst = this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewFirst)
        // Both calendars share the same selectable window from startDate to endDate and differ
        // only in the month shown: the first gets startMonth, the second endMonth.
        this.createCalender(startDate, endDate, startMonth, calenderViewFirst)
        val calenderViewSecond = this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewSecond)
        this.createCalender(startDate, endDate, endMonth, calenderViewSecond)
    }

    /**
     * チケット部分生成表示処理
     * @param favoriteInfoBean FavoriteInfoBean
     */
    override fun setScreenInfo(favoriteInfoBean: FavoriteInfoBean) {
        LogUtil.debug("チケット部分生成")
        LogUtil.debug("favoriteInfoBean = [" + ToStringBuilder.reflectionToString(favoriteInfoBean) + "]")
        // 平日・休日区分
        if (favoriteInfoBean.dayType == Const.DayType.WEEKDAY.value) {
            val dayTypeText = this.findViewById<TextView>(R.id.day_type_text)!!
            dayTypeText.text = resources.getString(R.string.common_weekday)
            (this.findViewById<TextView>(R.id.day_type_text)).setTextColor(ContextCompat.getColor(this, R.color.white))
            (this.findViewById<ConstraintLayout>(R.id.tag_constraint_layout)).setBackgroundResource(R.drawable.tag_constraint_layout_background_weekday)
        } else if (favoriteInfoBean.dayType == Const.DayType.HOLIDAY.value) {
            val dayTypeText = this.findViewById<TextView>(R.id.day_type_text)!!
            dayTypeText.text = resources.getString(R.string.common_holiday)
        }
        // 列車表示名
        val displayTrainName = favoriteInfoBean.displayTrainName
        val trainName = this.findViewById<TextView>(R.id.train_name)
        trainName!!.text = displayTrainName
        // Measured sizes are zero until the first layout pass, so the resize waits for a pass with
        // positive width and height and then removes its listener so it runs once and not on every
        // later layout.
        trainName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((0 < trainName.measuredWidth) && (0 < trainName.measuredHeight)) {
                    // 画面部品の幅が取得できた
                    trainName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 列車表示名の文字サイズを調整
                    ekiNetUtil.textViewResize(
                        trainName.context,
                        trainName.findViewById(R.id.train_name),
                        defaultTextSize = defaultDisplayTrainNameSize
                    )
                }
            }
        })
        // 乗車駅名
        val departureStationNameString = favoriteInfoBean.departureStationName
        val departureStationName = this.findViewById<TextView>(R.id.departure_station_name)
        departureStationName!!.text = departureStationNameString
        // Same measure-then-resize pattern as the train name, here through adjustStationNameSize,
        // followed by invalidate so the new size is drawn.
        departureStationName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((0 < departureStationName.measuredWidth) && (0 < departureStationName.measuredHeight)) {
                    // 画面部品の幅が取得できた
                    departureStationName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 駅名の文字サイズを調整
                    ekiNetUtil.adjustStationNameSize(
                            departureStationName.context,
                            departureStationName.findViewById(R.id.departure_station_name),
                            16,
                            16,
                            14
                    )
                    // 文字サイズ調整結果を表示
                    departureStationName.invalidate()
                }
            }
        })
        // 降車駅名
        val arrivalStationNameString = favoriteInfoBean.arrivalStationName
        val arrivalStationName = this.findViewById<TextView>(R.id.arrival_station_name)
        arrivalStationName!!.text = arrivalStationNameString
        // Same one-time resize as the departure station, applied to the arrival station name.
        arrivalStationName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((0 < arrivalStationName.measuredWidth) && (0 < arrivalStationName.measuredHeight)) {
                    // 画面部品の幅が取得できた
                    arrivalStationName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 駅名の文字サイズを調整
                    ekiNetUtil.adjustStationNameSize(
                            arrivalStationName.context,
                            arrivalStationName.findViewById(R.id.arrival_station_name),
                            16,
                            16,
                            14
                    )
                    // 文字サイズ調整結果を表示
                    arrivalStationName.invalidate()
                }
            }
        })
        // 発車時刻
        val departureTimeString = favoriteInfoBean.departureTime
        val departureTime = this.findViewById<TextView>(R.id.departure_time)
        departureTime!!.text = departureTimeString
        // 到着時刻
        val arrivalTimeString = favoriteInfoBean.arrivalTime
        val arrivalTime = this.findViewById<TextView>(R.id.arrival_time)
        arrivalTime!!.text = arrivalTimeString
        // A specified seat fills car number, seat number and seat letter; any other seatSelect
        // value hides those fields and their labels and shows the no-seat-request text.
        if (favoriteInfoBean.seatSelect == Const.SeatSelect.SPECIFY.value) {
            // 座席選択情報が座席指定の場合
            val vehicleNo = this.findViewById<TextView>(R.id.seat_map_info_vehicle_no); vehicleNo.text = favoriteInfoBean.vehicleNumber.toString()
            val seatNumber = this.findViewById<TextView>(R.id.seat_map_info_seat_number); seatNumber.text = favoriteInfoBean.seatNumber.toString()
            val seatAlphabet = this.findViewById<TextView>(R.id.seat_map_info_seat_alphabet); seatAlphabet.text = favoriteInfoBean.seatAlphabet
        } else {
            // 座席選択情報が座席指定以外の場合
            (this.findViewById<TextView>(R.id.no_seat_request)).visibility = View.VISIBLE // 自由席(座席指定なし)
            (this.findViewById<TextView>(R.id.seat_map_info_vehicle_no)).visibility = View.GONE
            (this.findViewById<TextView>(R.id.seat_map_info_vehicle_no_str)).visibility = View.GONE
            (this.findViewById<TextView>(R.id.seat_map_info_seat_number)).visibility = View.GONE
            (this.findViewById<TextView>(R.id.seat_map_info_seat_number_str)).visibility = View.GONE
            (this.findViewById<TextView>(R.id.seat_map_info_seat_alphabet)).visibility = View.GONE
            (this.findViewById<TextView>(R.id.seat_map_info_seat_alphabet_str)).visibility = View.GONE
        }
        // 車種・喫煙情報
        val seatType = ekiNetUtil.createSeatType(
                favoriteInfoBean.equipmentType,
                favoriteInfoBean.nonSmoking
        )
        (this.findViewById<TextView>(R.id.seat_smoking)).text = seatType
    }

    /**
     * 一括予約しますか？ 画面ダイアログ表示
     * @param msg 画面ダイアログ 表示メッセージ
     * @param minDate 出発日
     */
    override fun showSearchRootDialog(msg: String, minDate: Date) {
        // Builds a yes/no confirmation with an empty title; only the positive button gets a
        // handler here.
        val dialog = CustomDialog(this)
        val dialogYesString = getString(R.string.common_confirm_dialog_yes)
        val dialogNoString = getString(R.string.common_confirm_dialog_no)
        val confirmDialog = dialog.create("", msg , dialogYesString, dialogNoString)
        confirmDialog.setPositiveOnClick {
            // Yesが押下された場合
            // 経路検索情報ビーンを作成
            val searchRouteTicketLess = SearchRouteTicketLessBean()
            // The route search is filled from the favorite held in temporaryHold, not from a
            // parameter of this method.
            val favoriteInfoBean = CustomApplication.instance.temporaryHold.calendarTicketLessBean.favoriteInfoBean
            // 内容を移送
            searchRouteTicketLess.groupName = favoriteInfoBean.groupName
            searchRouteTicketLess.categoryName = favoriteInfoBean.categoryName
            searchRouteTicketLess.trainNameDisplayed = favoriteInfoBean.displayTrainName
            searchRouteTicketLess.departureStationName = favoriteInfoBean.departureStationName
            searchRouteTicketLess.arrivalStationName = favoriteInfoBean.arrivalStationName
            // 発車時刻から、時と分を抽出して時刻に変換する
            val calendar = this.dateUtil.getHourAndMinuteSetCalendar(favoriteInfoBean.departureTime)
            // The time is passed through roundDownMinutes with a step of 5. The "HH:mm" pattern
            // writes the hour with a leading zero, for example 09:05, as the bean's readers take it.
            searchRouteTicketLess.departureTime = this.ekiNetUtil.roundDownMinutes(5, calendar).toFormat("HH:mm")
            // minDate, the earliest picked day, becomes the search departure date.
            searchRouteTicketLess.departureDate = minDate
            // セッション情報を削除
            ekiNetUtil.deleteAllSessionInfo(true)
            CustomApplication.instance.temporaryHold.searchRouteTicketLessBean = searchRouteTicketLess
            // 経路選択画面へ遷移させる
            this.startActivityNoAnim(this, SearchRouteTicketLessActivity::class.java)
        }
        confirmDialog.show()
    }

    /**
     * お気に入り購入確認画面（チケットレス）へ遷移する
     * レスポンス情報をお気に入り共通情報と共に一時保持情報に詰め、遷移先Activityに渡す
     * @param multiSeatHoldResponse 座席確保レスポンス情報
     * @param favoriteInfo お気に入り情報共通情報クラス
     */
    override fun showFavoriteConfirmTicketLess(multiSeatHoldResponse: MultiSeatHoldResponseBean, favoriteInfo: FavoriteInfoBean) {
        LogUtil.debug("お気に入り購入確認画面遷移処理")
        LogUtil.debug("multiSeatHoldResponse = " + ToStringBuilder.reflectionToString(multiSeatHoldResponse.toString()))
        LogUtil.debug("favoriteInfo = " + ToStringBuilder.reflectionToString(favoriteInfo.toString()))
        // Both the seat-hold response and the favorite are put into the held confirm bean before
        // startActivityForward, so they are in place when the transition begins.
        CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.multiSeatHoldResponse = multiSeatHoldResponse
        CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.favoriteInfo = favoriteInfo
        this.startActivityForward(this, FavoriteConfirmTicketLessActivity::class.java)

    }




    /**
     * カレンダーの作成
     * @param startDate カレンダー開始日
     * @param endDate カレンダー終了日
     * @param monthStartDay 表示月
     * @param calenderview 表示するカレンダーView
     */
    private fun createCalender(startDate: Date, endDate: Date, monthStartDay: Date, calenderview: CustomMultipleSelectCalendarView) {
        // Every property, including the presenter's day type, is set before showCalendar draws the
        // month.
        calenderview.targetMonth = monthStartDay

        calenderview.startDate = startDate
        calenderview.endDate = endDate
        calenderview.dayType = this.presenter.getDayType()
        // Each cell tap is forwarded to the presenter with the tapped date, the cell view and the
        // event flag; the presenter then calls back onClickSet or onClickCancel.
        calenderview.setOnDayClickListener { dateUtility, view, hasEvent ->
            this.presenter.checkCalendarCellEvent(dateUtility, view, hasEvent)
        }
        calenderview.showCalendar()
    }

    /**
     * カレンダーセルをクリックしたときの処理
     * @param dateUtility 押下したDateUtility
     * @param view 押下したView
     * @param count 選択日数
     */
    override fun onClickSet(dateUtility: DateUtility, view: View, count: Int) {
        LogUtil.debug("dateUtility =　" + dateUtility.date)
        // The day is recorded in the shared set as a "yyyy/MM/dd" string, so re-adding an already
        // chosen day changes nothing.
        this.dateSet.add(df.format(dateUtility.date))
        // Marks the cell as chosen with the today background and bold white text.
        view.findViewById<View>(R.id.date_text_section).setBackgroundResource(R.drawable.today_bg)
        view.findViewById<TextView>(R.id.date_text)!!.setTextColor(Color.WHITE)
        view.findViewById<TextView>(R.id.date_text)!!.setTypeface(Typeface.DEFAULT_BOLD)

        val activityView = this.findViewById<View>(R.id.footer)
        activityView!!.visibility = View.VISIBLE
        val textView = this.findViewById<TextView>(R.id.select_day_count)!!
        // The footer count comes from the presenter's count argument, not from dateSet.size, so
        // the two stay equal only while the presenter's count matches the set.
        textView!!.text = count.toString()
        (this.findViewById<TextView>(R.id.deselection)).setTextColor(ContextCompat.getColor(view.context, R.color.btn_text_color_light_green))
    }

    /**
     * すでに選択済みのカレンダーセルをクリックしたときの処理
     * @param dateUtility 押下したDateUtility
     * @param view 押下したView
     * @param count 選択日数
     */
    override fun onClickCancel(dateUtility: DateUtility, view: View, count: Int) {
        // Removing a day that is not in the set leaves the set unchanged.
        this.dateSet.remove(df.format(dateUtility.date))
        // Passing 0 removes the background resource, undoing the highlight from onClickSet.
        view.findViewById<View>(R.id.date_text_section)!!.setBackgroundResource(0)
        val color: Int
        val intTypeWeekDay: Int = dateUtility.intTypeWeekdayColor
        // Restores the cell's normal text colour from its weekday colour code: Color.RED maps to
        // the Sunday colour, Color.BLUE to the Saturday colour, and any other value to black.
        color = when (intTypeWeekDay) {
            Color.RED -> ContextCompat.getColor(view.context, R.color.weekday_text_color_sunday)
            Color.BLUE -> ContextCompat.getColor(view.context, R.color.weekday_text_color_saturday)
            else -> ContextCompat.getColor(view.context, R.color.black)
        }
        view.findViewById<TextView>(R.id.date_text)!!.setTextColor(color)
        view.findViewById<TextView>(R.id.date_text)!!.setTypeface(Typeface.SANS_SERIF)
        // The footer is hidden and the deselect text greyed only when the count reaches zero,
        // while the count text is updated in every case.
        if (count == 0) {
            // 選択されている日付がゼロの場合
            val activityView = this.findViewById<View>(R.id.footer)
            activityView!!.visibility = View.GONE
            (this.findViewById<TextView>(R.id.deselection)).setTextColor(ContextCompat.getColor(view.context, R.color.btn_bgc_gray_disabled))
        }
        val textView = this.findViewById<TextView>(R.id.select_day_count)!!
        textView!!.text = count.toString()

    }

    /**
     * カレンダーセルを全て選択不可にする
     * @param selectViewSet セットする view の Set
     */
    override fun desabledAllViews(selectViewSet: Set<View>) {
        (this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewFirst)!!).desabledAllViews(selectViewSet)
        (this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewSecond)!!).desabledAllViews(selectViewSet)
    }

    /**
     * カレンダーセルを全て選択可にする
     * @param selectViewSet セットする view の Set
     */
    override fun activeAllView(selectViewSet: Set<View>) {
        (this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewFirst)!!).activeAllView(selectViewSet)
        (this.findViewById<CustomMultipleSelectCalendarView>(R.id.calenderViewSecond)!!).activeAllView(selectViewSet)
    }

    /**
     * 画面部品のイベント設定
     */
    private fun setEvents() {

        //ヘッダーの戻るボタン
        (this.findViewById<ImageView>(R.id.header_back_image_view)).setOnClickListener(object: CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                        // The header back icon does the same as the back key: it resets the held
                        // days to a new empty set and returns to the favorite list.
                        CustomApplication.instance.temporaryHold.calendarTicketLessBean.dateSet = HashSet()
                        // 画面遷移
                        startActivityBack(this@CalendarTicketLessActivity, FavoriteListTicketLessActivity::class.java)
                    }})

        //選択解除ボタンリスナー
        (this.findViewById<TextView>(R.id.deselection)).setOnClickListener(object: CustomOnClickListener(this){
            override fun onClickExecute(v: View?) {
                //カレンダー情報クリア
                this@CalendarTicketLessActivity.presenter.clearCalendarInfo()
            }})

        // 決定ボタン押下リスナー
        (this.findViewById<Button>(R.id.decision_button)).setOnClickListener(object: CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                // 列車を予約
                presenter.reserveTrain()
            }
        })

    }
    // 画面IDを画面ごとにoverrideする

    override fun getScreenId(): String {
        // Fixed screen ID that this activity returns to BaseActivity through getScreenId.
        return "SPAFJ111"
    }
}
