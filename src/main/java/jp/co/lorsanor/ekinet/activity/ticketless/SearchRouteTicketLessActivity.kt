/*
 * Drives the ticketless route search screen, where the user picks a boarding route, departure and
 * arrival stations, a date and a time. The values live in the shared searchRouteTicketLessBean
 * held by CustomApplication.instance.temporaryHold, not in the activity. Every redraw goes through
 * showPage: it fills texts from that bean (writing the terminal date and a rounded current time
 * into it when they are empty), derives the three selection flags, enables or greys controls from
 * those flags, re-registers all click handlers and then sets the five error labels. Click handlers
 * open modal selection screens after writing inputs into other shared beans, open a
 * CustomTimePicker, or pass the bean to the presenter. The view callbacks showValidationError and
 * gotoTrainSelectPage and the picker callback onClickDone then redraw the screen or move forward.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import java.util.Calendar

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.common.DateSelectActivity
import jp.co.lorsanor.ekinet.activity.common.RouteSearchHistoryActivity
import jp.co.lorsanor.ekinet.activity.common.RouteSelectActivity
import jp.co.lorsanor.ekinet.activity.common.StationSelectActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.SearchRouteTicketLessView
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.custom.CustomShadowContainer
import jp.co.lorsanor.ekinet.custom.CustomTimePicker
import jp.co.lorsanor.ekinet.presenter.ticketless.SearchRouteTicketLessPresenter
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

import android.support.v4.content.ContextCompat

/**
 * 列車検索(購入選択)画面Activity.
 */
class SearchRouteTicketLessActivity : BaseActivity(),
        SearchRouteTicketLessView,
        CustomTimePicker.OnClickListener {
    // presenter
    private val presenter: SearchRouteTicketLessPresenter = SearchRouteTicketLessPresenter(this)
    // Util
    val ekiNetUtil = EkiNetUtil()
    /**
     * Used only in initDsp, to get the terminal date that becomes the default departure date when
     * the bean has none.
     */
    private val dateUtil = DateUtil()
    // 乗車経路がチェックされているかどうかのフラグ
    private var boardingRouteSelected = false
    // 出発駅がチェックされているかどうかのフラグ
    private var startStationSelected = false
    // 到着駅がチェックされているかどうかのフラグ
    private var endStationSelected = false
    // isValidation時のフラグ
    private var hasValidationError = false

    /**
     * TIME_TEXT_FULL_LENGTH is the length of a zero-padded "HH:mm" string, and ZERO_TEXT is the
     * leading character that initDsp strips from such a string for display.
     */
    private companion object {
        const val TIME_TEXT_FULL_LENGTH = 5
        const val ZERO_TEXT = "0"
    }

    /**
     * 画面IDを取得する.
     */
    override fun getScreenId(): String {
        return "SPAFJ101"
    }

    /**
     * 画面表示処理.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // The layout must be inflated before showPage, because every step inside it looks views up
        // with findViewById.
        setContentView(R.layout.activity_search_route_ticket_less)
        // ヘッダーをセット
        val headerTitle = getString(R.string.confirm_ticket_less_spafj101_train_reservation_header_title)
        setGreenHeader(headerTitle)
        // Called with no argument here, so the error loop in showPage takes its null branch and
        // hides every error label on first display.
        showPage()
        // フッターをセット
        setFooter()
    }

    /**
     * 画面を再表示する。
     */
    override fun showPage(validationErrorsMap: Map<Int, String>?) {
        // The order matters. initDsp may write a default date and time into the bean.
        // checkViewState then derives the flags from the bean. setItemsState reads those flags,
        // and the handlers set afterwards test boardingRouteSelected when clicked.
        initDsp()
        checkViewState()
        setItemsState()
        // Each call replaces the previous listener on every view, because setOnClickListener keeps
        // only one listener, so repeated redraws do not stack handlers.
        setEventHandlers()
        // エラーテキストの表示/非表示処理
        for (id in DefaultValue.errTextViewList) {
            val textView = findViewById<TextView>(id)
            if (validationErrorsMap != null) {
                val message = validationErrorsMap[id]
                if (message != null) {
                    // エラーがある場合は表示
                    textView.visibility = View.VISIBLE
                    textView.text = message
                } else {
                    // エラーがない場合は非表示
                    textView.visibility = View.GONE
                }
            } else {
                // A null map is how a plain redraw clears errors left from an earlier validation
                // failure.
                textView.visibility = View.GONE
            }
        }
    }

    /**
     * 行き先選択画面へ遷移する。
     */
    override fun gotoTrainSelectPage(seatInquiryResponseBean: SeatInquiryResponseBean) {
        // 画面入力bean
        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
        // 商品情報bean
        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
        // 画面入力beanから商品情報へコピー
        searchTrainTicketLessBean.groupName = searchRouteTicketLessBean.groupName
        // These six copies move the user's inputs into the bean for the next screen, so the train
        // selection screen sees the same route, stations, date and time that were searched.
        searchTrainTicketLessBean.categoryName = searchRouteTicketLessBean.categoryName
        searchTrainTicketLessBean.departureStationName = searchRouteTicketLessBean.departureStationName
        searchTrainTicketLessBean.arrivalStationName = searchRouteTicketLessBean.arrivalStationName
        searchTrainTicketLessBean.departureDate = searchRouteTicketLessBean.departureDate
        searchTrainTicketLessBean.departureTime = searchRouteTicketLessBean.departureTime
        // 取得空席情報
        searchTrainTicketLessBean.seatInfo = seatInquiryResponseBean.seatInfo
        // 行き先選択画面表示
        startActivityForward(this, SelectTrainTicketLessActivity::class.java)
    }

    /**
     * 各ボタン画面定義に従い画面イベントを設定する.<br>
     */
    private fun setEventHandlers() {
        // The enabled state of this button is set in setItemsState from the history count, so
        // clicks only reach this handler when at least one history entry exists.
        findViewById<Button>(R.id.spafj101_search_history_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // 検索履歴表示
                        startActivityModalOpen(applicationContext, RouteSearchHistoryActivity::class.java)
                    }
                })
        findViewById<Button>(R.id.spafj101_select_boarding_route_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // 乗車経路選択
                        startActivityModalOpen(applicationContext, RouteSelectActivity::class.java)
                    }
                })
        // This is a TextView that setItemsState only greys and never disables, so the guard inside
        // the handler is what blocks station selection until a route is chosen.
        findViewById<TextView>(R.id.spafj101_select_start_station_text_view).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // Checks the flag as it was at the last redraw, which reflects the bean's
                        // categoryName at that time.
                        if (!boardingRouteSelected) {
                            return
                        }
                        // 出発駅選択
                        val selectStationBean = CustomApplication.instance.temporaryHold.selectStationBean
                        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
                        // 出発駅選択フラグ
                        selectStationBean.isStart = true
                        // 駅選択で選択された路線種別を保持
                        selectStationBean.categoryName = searchRouteTicketLessBean.categoryName
                        startActivityModalOpen(applicationContext, StationSelectActivity::class.java)
                    }
                })
        findViewById<TextView>(R.id.spafj101_select_end_station_text_view).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // The same guard as the departure station, because this TextView is never
                        // disabled either.
                        if (!boardingRouteSelected) {
                            return
                        }
                        // 到着駅選択
                        val selectStationBean = CustomApplication.instance.temporaryHold.selectStationBean
                        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
                        // 出発駅選択フラグ
                        selectStationBean.isStart = false
                        // 駅選択で選択された路線種別を保持
                        selectStationBean.categoryName = searchRouteTicketLessBean.categoryName
                        startActivityModalOpen(applicationContext, StationSelectActivity::class.java)
                    }
                })
        findViewById<Button>(R.id.spafj101_boarding_date_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // 乗車日選択
                        val calendarBean = CustomApplication.instance.temporaryHold.calendarBean
                        // Seeds the calendar with the current departure date. initDsp fills that
                        // date with the terminal date when it is empty, so after any redraw it is
                        // set.
                        calendarBean.currentDate = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.departureDate
                        startActivityModalOpen(applicationContext, DateSelectActivity::class.java)
                    }
                })
        // 乗車時刻選択
        findViewById<Button>(R.id.spafj101_boarding_time_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
                        // A new picker is built on each click, started from the bean's "HH:mm"
                        // time and stepping by TIME_PICKER_INTERVAL.
                        val picker = CustomTimePicker()
                        picker.interval = DefaultValue.TIME_PICKER_INTERVAL
                        // The time shown when the picker opens is kept in the shared picker bean
                        // as well as handed to the picker.
                        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm =
                            searchRouteTicketLessBean.departureTime!!
                        picker.timeOfHHmm = searchRouteTicketLessBean.departureTime!!
                        picker.show(supportFragmentManager, "tag")
                        // Raising this flag makes every later initDsp reopen the picker until
                        // onClickDone clears it, so a redraw while the picker is meant to be open
                        // brings it back.
                        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = true
                    }
                })
        // 乗車経路、行き先・到着駅の入れ替え
        findViewById<ImageButton>(R.id.spafj101_switch_station_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // The whole shared bean is passed, and the swap button is disabled in
                        // setRouteAreaState until a route is selected.
                        presenter.switchStations(CustomApplication.instance.temporaryHold.searchRouteTicketLessBean)
                    }
                })
        // 行き先選択画面へ
        findViewById<Button>(R.id.spafj101_search_route_button).setOnClickListener(
                object : CustomOnClickListener(this, false) {

                    override fun onClickExecute(v: View?) {
                        // This button is only enabled when route, departure and arrival are all
                        // set, so the bean passed here always has those three values at the time
                        // of the last redraw.
                        presenter.searchRoutes(CustomApplication.instance.temporaryHold.searchRouteTicketLessBean)
                    }
                })
    }

    /**
     * 「完了」ボタン押下時の処理。
     */
    override fun onClickDone(selectedTime: String) {
        // 画面入力bean
        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
        // 選択された時刻を画面入力Beanに設定
        searchRouteTicketLessBean.departureTime = selectedTime
        // The time arrives in the format the picker produces and is stored as is, and the selected
        // flag is raised along with it.
        searchRouteTicketLessBean.departureTimeSelected = true
        // 選択フラグを解除
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
        showPage()
    }

    override fun showValidationError(validationErrorsMap: Map<Int, String>) {
        // Set before the redraw so the flag is already raised when showPage runs.
        hasValidationError = true
        // Passing the map makes the error loop in showPage show exactly the labels whose IDs are
        // keys in it.
        showPage(validationErrorsMap)
    }

    /**
     * 乗車経路・出発駅・到着駅の選択状態を確認する。
     */
    private fun checkViewState() {
        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean
        // Each flag is true only when the matching bean field is non-null. An empty string still
        // counts as selected.
        boardingRouteSelected = searchRouteTicketLessBean.categoryName != null
        startStationSelected = searchRouteTicketLessBean.departureStationName != null
        endStationSelected = searchRouteTicketLessBean.arrivalStationName != null
    }

    /**
     * 画面上の各項目(各ボタン)の活性・非活性を制御する。
     */
    private fun setItemsState() {
        // グレー色
        val grayTextColor = ContextCompat.getColor(this, R.color.btn_text_color_disabled)
        // 有効色
        val enableItemTextColor = ContextCompat.getColor(this, R.color.black)
        // 経路検索履歴件数
        val routeSearchHistoryCnt = presenter.getRouteSearchHistoryCnt()
        // 検索履歴ボタンは経路検索履歴件数が1件以上あれば活性化
        findViewById<Button>(R.id.spafj101_search_history_button).isEnabled = (routeSearchHistoryCnt > 0)
        // 乗車経路ボタン
        if (!boardingRouteSelected) {
            findViewById<Button>(R.id.spafj101_select_boarding_route_button).setTextColor(
                grayTextColor)
        } else {
            findViewById<Button>(R.id.spafj101_select_boarding_route_button).setTextColor(
                enableItemTextColor)
        }
        // 乗車経路、経路のエリアの有効化/無効化
        if (boardingRouteSelected) {
            setRouteAreaState(true)
        } else {
            setRouteAreaState(false)
        }
        // 行き先選択画面へボタン
        findViewById<Button>(R.id.spafj101_search_route_button).isEnabled =
                boardingRouteSelected && startStationSelected && endStationSelected
        // The shadow around the search button tracks the button's enabled state, so it is drawn
        // only when route, departure and arrival are all selected.
        findViewById<CustomShadowContainer>(R.id.spafj101_search_route_container).setDrawShadow(
            findViewById<Button>(R.id.spafj101_search_route_button).isEnabled)
    }

    /**
     * 乗車経路に応じて各経路エリア(経路、出発駅、到着駅)の
     * 有効化•無効化を行う。
     *
     * 乗車経路が選択されている場合は、経路エリア(経路、出発駅、到着駅)を有効化する。
     * 乗車経路が選択されていない場合は、経路エリア(経路、出発駅、到着駅)を無効化する。
     */
    private fun setRouteAreaState(enable: Boolean) {
        // The colours are resolved again here rather than passed from setItemsState, so this
        // method can be called on its own.
        val grayTextColor = ContextCompat.getColor(this, R.color.btn_text_color_disabled)
        val enableItemTextColor = ContextCompat.getColor(this, R.color.black)

        if (enable) {
            // 経路のエリア有効化
            findViewById<ImageView>(R.id.spafj101_route_area_image_view).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.spafj101_route_area))
            findViewById<View>(R.id.spafj101_start_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.spafj101_start_station_image_bg)
            findViewById<View>(R.id.spafj101_end_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.spafj101_end_station_image_bg)
            findViewById<View>(R.id.spafj101_middle_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.ic_vertical_dot_green)
            // 出発駅ラベルテキスト
            findViewById<TextView>(R.id.spafj101_start_station_text_view).setTextColor(
                enableItemTextColor)
            // 出発駅ボタン
            if (startStationSelected) {
                // Inside an enabled area a station still shows grey until that station has a
                // value, which marks it as not yet chosen.
                findViewById<TextView>(R.id.spafj101_select_start_station_text_view).setTextColor(
                    enableItemTextColor)
            } else {
                findViewById<TextView>(R.id.spafj101_select_start_station_text_view).setTextColor(
                    grayTextColor)
            }
            // 到着駅ラベルテキスト
            findViewById<TextView>(R.id.spafj101_end_station_text_view).setTextColor(enableItemTextColor)
            // 到着駅ボタン
            if (endStationSelected) {
                findViewById<TextView>(R.id.spafj101_select_end_station_text_view).setTextColor(
                    enableItemTextColor)
            } else {
                findViewById<TextView>(R.id.spafj101_select_end_station_text_view).setTextColor(
                    grayTextColor)
            }
            // 乗車経路・行き先・到着駅の入れ替えボタン
            findViewById<ImageButton>(R.id.spafj101_switch_station_button).isEnabled = true
        } else {
            // 経路のエリア無効化
            findViewById<ImageView>(R.id.spafj101_route_area_image_view).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.spafj101_route_area_gray))
            // The disabled branch greys all labels and station texts whatever the station flags
            // say, so stations kept from an earlier route look inactive while no route is set.
            findViewById<View>(R.id.spafj101_start_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.spafj101_start_station_image_bg_gray)
            findViewById<View>(R.id.spafj101_end_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.spafj101_end_station_image_bg_gray)
            findViewById<View>(R.id.spafj101_middle_station_image_view).background =
                    ContextCompat.getDrawable(this, R.drawable.ic_vertical_dot_gray)
            // 出発駅ラベルテキスト
            findViewById<TextView>(R.id.spafj101_start_station_text_view).setTextColor(grayTextColor)
            // 出発駅ボタン
            findViewById<TextView>(R.id.spafj101_select_start_station_text_view).setTextColor(
                grayTextColor)
            // 到着駅ラベルテキスト
            findViewById<TextView>(R.id.spafj101_end_station_text_view).setTextColor(grayTextColor)
            // 到着駅ボタン
            findViewById<TextView>(R.id.spafj101_select_end_station_text_view).setTextColor(
                grayTextColor)
            // 乗車経路・行き先・到着駅の入れ替えボタン
            findViewById<ImageButton>(R.id.spafj101_switch_station_button).isEnabled = false
        }
    }

    /**
     * 画面表示するボタン、チェックボックス、画像、EditTextなど各種View(部品)の
     * 表示文字列、初期値(チェック有無など)を設定する。
     */
    private fun initDsp() {
        // 画面入力bean
        val searchRouteTicketLessBean = CustomApplication.instance.temporaryHold.searchRouteTicketLessBean

        // Converts the 13-unit default into pixels by the screen density. On a density of 2.0 this
        // gives 13 × 2.0 = 26.0.
        val defaultRouteSize = application.resources.displayMetrics.density * DefaultValue.DISPLAY_ROUTE_NAME_TEXT_SIZE
        LogUtil.debug("defaultRouteSize=$defaultRouteSize")
        val defaultStationSize = application.resources.displayMetrics.density * DefaultValue.DISPLAY_STATION_NAME_TEXT_SIZE

        // 乗車経路ボタン
        findViewById<Button>(R.id.spafj101_select_boarding_route_button).text = searchRouteTicketLessBean.categoryName
        if (searchRouteTicketLessBean.categoryName != null) {
            // 初期値設定あり場合
            LogUtil.debug("viewBean.categoryName is not null")
            // The resize needs the view's measured size, which is not known during onCreate, so it
            // is deferred to the first global layout pass.
            val view = findViewById<Button>(R.id.spafj101_select_boarding_route_button)
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 計測済みの場合のみ文字サイズを調整する
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        // The listener removes itself once the view has a non-zero size, so the
                        // resize runs once per redraw instead of on every later layout pass.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.textViewResize(applicationContext, findViewById<Button>(R.id.spafj101_select_boarding_route_button),
                            defaultTextSize = defaultRouteSize)
                    }
                }
            })
        } else {
            // 初期値設定なし場合
            LogUtil.debug("viewBean.categoryName is null")
            // With no route the button shows a default prompt instead of an empty text, and no
            // resize listener is added.
            findViewById<Button>(R.id.spafj101_select_boarding_route_button).text = getText(
                R.string.confirm_ticket_less_spafj101_ride_root_default_message)
        }
        // 出発駅テキスト
        findViewById<TextView>(R.id.spafj101_select_start_station_text_view).text =
                searchRouteTicketLessBean.departureStationName
        if (searchRouteTicketLessBean.departureStationName != null) {
            // 初期値設定あり場合
            LogUtil.debug("viewBean.departureStationName is not null")
            // The same deferred one-time resize as the route button, but with the station default
            // size.
            val view = findViewById<TextView>(R.id.spafj101_select_start_station_text_view)
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.textViewResize(applicationContext, findViewById<TextView>(R.id.spafj101_select_start_station_text_view),
                            defaultTextSize = defaultStationSize)
                    }
                }
            })
        } else {
            // 初期値設定なし場合
            LogUtil.debug("viewBean.departureStationName is null")
            // The departure text falls back to its own prompt string when the bean has no station.
            findViewById<TextView>(R.id.spafj101_select_start_station_text_view).text = getText(
                R.string.confirm_ticket_less_spafj101_departure_station_default_message)
        }
        // 行き先・到着駅テキスト
        findViewById<TextView>(R.id.spafj101_select_end_station_text_view).text = searchRouteTicketLessBean.arrivalStationName
        if (searchRouteTicketLessBean.arrivalStationName != null) {
            // 初期値設定あり場合
            val view = findViewById<TextView>(R.id.spafj101_select_end_station_text_view)
            // The arrival station uses the same measured, one-time resize with the station default
            // size.
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.textViewResize(applicationContext, findViewById<TextView>(R.id.spafj101_select_end_station_text_view),
                            defaultTextSize = defaultStationSize)
                    }
                }
            })
        } else {
            // 初期値設定なし場合
            val view = findViewById<TextView>(R.id.spafj101_select_end_station_text_view)
            // The arrival text falls back to its own prompt string when the bean has no station.
            view.text = getText(
                R.string.confirm_ticket_less_spafj101_arrival_station_default_message)
        }
        // 乗車日ボタン
        if (searchRouteTicketLessBean.departureDate != null) {
            // The non-null assertion is backed by the check just above. The formatted date goes
            // straight to the button text.
            val dateString = DateUtility(searchRouteTicketLessBean.departureDate!!).toJA_MDE()
            findViewById<Button>(R.id.spafj101_boarding_date_button).text = dateString
        } else {
            // A Calendar is set to the terminal date and its time read back, and that value is
            // used both for display and for the bean.
            val cal = Calendar.getInstance()
            // 事業者日付取得
            cal.time = dateUtil.getTerminalDate()
            val date = cal.time
            val dateString = DateUtility(date).toJA_MDE()
            findViewById<Button>(R.id.spafj101_boarding_date_button).text = dateString
            // 事業者日付を保存
            searchRouteTicketLessBean.departureDate = cal.time
        }
        // 乗車時刻ボタン
        var timeString = searchRouteTicketLessBean.departureTime
        // The bean keeps zero-padded "HH:mm" while the button shows "H:mm". For example, "09:05"
        // is 5 characters and starts with "0", so it displays as "9:05", while "10:30" and an
        // already short "9:05" stay unchanged.
        if (timeString != null) {
            // 「時間が１桁の場合」のみ、左0を消す
            if (timeString.length == TIME_TEXT_FULL_LENGTH
                && timeString.startsWith(ZERO_TEXT)) {
                // 時刻文字列の左から0を削除
                timeString = timeString.substring(1)
            }
        } else {
            // 現在時間の5分単位丸め時刻
            val time = ekiNetUtil.roundUpMinutes()
            // 表示用
            timeString = time.toFormat("H:mm")
            // The padded form is stored in the bean and the unpadded form is shown, matching the
            // trimming above for values that already existed.
            searchRouteTicketLessBean.departureTime = time.toFormat("HH:mm")
        }
        // While the flag set by the time handler is still true, each redraw opens a fresh picker
        // seeded from the bean's "HH:mm" time. departureTime is non-null here because the branch
        // above fills it when empty.
        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected) {
            val picker = CustomTimePicker()
            // 5分間隔
            picker.interval = DefaultValue.TIME_PICKER_INTERVAL
            // 把上次dateTimePicker的设定,再次设定进picker里
            picker.timeOfHHmm = searchRouteTicketLessBean.departureTime!!
            // 显示
            picker.show(supportFragmentManager, "tag")
        }
        // Set last so the button shows the trimmed or freshly formatted display string, not the
        // padded value kept in the bean.
        findViewById<Button>(R.id.spafj101_boarding_time_button).text = timeString
    }

    /**
     * 自身が保持するデフォルト値保持するData-Object。
     */
    private object DefaultValue {
        /** 経路エリアの経路の表示テキストサイズ。 */
        const val DISPLAY_ROUTE_NAME_TEXT_SIZE = 13f
        /** 経路エリアの駅の表示テキストサイズ。 */
        const val DISPLAY_STATION_NAME_TEXT_SIZE = 13f
        /** 時刻選択ピッカーの刻み幅。 */
        const val TIME_PICKER_INTERVAL = 5
        /** エラーテキストをセットするテキストビューIDリスト。 */
        val errTextViewList: List<Int> = listOf(
                R.id.boarding_route_error_text_view,
                R.id.start_station_error_text_view,
                R.id.end_station_error_text_view,
                R.id.boarding_date_error_text_view,
                R.id.boarding_time_error_text_view)
    }
}
