/*
 * Shows the trains found by a ticketless search and lets the user pick one to open its seat map.
 * The search bean in CustomApplication.instance.temporaryHold is the shared state.
 * setDisplayTrainList filters and grades that bean's seatInfo into TrainInfo rows, and setField or
 * settingFieldRetry shows them through TrainListAdapter or shows the empty area instead. The
 * ticket header is filled from the same bean. Picking a new date and time writes back to the bean
 * and asks the presenter for a new seat inquiry. Tapping a seat button stores the selected index
 * and a SearchSeatMapBean before the presenter's seat map call, and goToSeatMapTicketLess then
 * moves forward with the assembled beans.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import java.util.Calendar

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.SelectTrainTicketLessView
import jp.co.lorsanor.ekinet.bean.view.SearchSeatMapBean
import jp.co.lorsanor.ekinet.bean.view.TrainSearchResultBean
import jp.co.lorsanor.ekinet.bean.web.SeatInfo
import jp.co.lorsanor.ekinet.bean.web.SeatInquiryResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRequestBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDateTimePicker
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.SelectTrainTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const.EmptySeatStatus
import jp.co.lorsanor.ekinet.util.Const.EquipmentType
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil
import jp.co.lorsanor.ekinet.util.poc.DateUtility

import android.content.Context

/**
 * Acts as the presenter's view and as the date/time picker's callback target, so presenter results
 * and picker choices both land in this activity's overrides.
 */
class SelectTrainTicketLessActivity : BaseActivity(), SelectTrainTicketLessView,
    CustomDateTimePicker.OnClickListener {

    /* form component */
    private val presenter: SelectTrainTicketLessPresenter = SelectTrainTicketLessPresenter(this)

    /* parts component */
    private val ekinetUtil: EkiNetUtil = EkiNetUtil()

    /* util component */
    private val dateUtil: DateUtil = DateUtil()

    /* custom component */
    private val defaultDisplayCategoryNameSize: Float

    /**
     * One displayed row. statusNormal and statusGreen hold EmptySeatStatus values from
     * getEmptySeatStatus. seatInfo is the entry taken from the bean's sorted list, which the click
     * handlers look up again with indexOf.
     */
    inner class TrainInfo {
        var departureStationName: String? = null
        var arrivalStationName: String? = null
        var statusNormal: Int? = null
        var statusGreen: Int? = null
        var seatInfo: SeatInfo? = null
    }

    /**
     * Route names that add a train-name check in setDisplayTrainList. For a listed category, a
     * train is shown only if its trainName contains the category name.
     */
    private val checkRouteNameList: MutableList<String> = mutableListOf()

    /**
     * Runs at construction, before any layout exists, so it reads display density from the
     * application's resources rather than from the activity.
     */
    init {
        val resources = CustomApplication.instance.resources
        // Converts the companion constant to pixels, e.g. 12 at density 2.0 gives 24.0, which is
        // later passed to textViewResize as the category name's default size.
        defaultDisplayCategoryNameSize = DISPLAY_DISPLAY_CATEGORY_NAME_TEXT_SIZE * resources.displayMetrics.density
        checkRouteNameList.add("成田エクスプレス")
    }

    /**
     * setContentView happens inside setField, called from initDisp, so setWhiteHeader runs only
     * after the layout is in place.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        initDisp()
        setWhiteHeader("列車選択", true)
    }

    /**
     * Back is routed through a CustomOnClickListener invoked directly with a null view, so it
     * takes the same path as the header back image. The result of super.onKeyDown is returned for
     * every key, including back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        when (keyCode) {
            // バックキーの処理
            KeyEvent.KEYCODE_BACK -> object : CustomOnClickListener(this) {
                override fun onClickExecute(v: View?) {
                    goToSearchRouteTicketLess()
                }
            }.onClick(null)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Order matters: the row list must exist before setField inflates the layout and binds it, and
     * setEvent needs views that exist only after setContentView.
     */
    private fun initDisp() {

        /* 【P01】画面表示すべき列車リストを作成(ページングでいう[PAGE1])（BL） */
        val displayCount = presenter.displayCount
        val displayTrainList = ArrayList<TrainInfo>()
        setDisplayTrainList(displayCount, displayTrainList)
        setField(displayTrainList)
        setEvent()
    }

    /**
     * Fills the caller's list in place with at most dispCnt rows. Rows come from the bean's
     * seatInfo in departure order, skipping trains that leave after the search date and, for
     * listed routes, trains whose name lacks the category name. A null seatInfo leaves the list
     * empty.
     */
    private fun setDisplayTrainList(dispCnt: Int, displayTrainList: MutableList<TrainInfo>) {

        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean

        /* 空席あり判定（列車：必要空席数）*/
        val crsMaxCnt = Integer.parseInt(ekinetUtil.getSystemInfos("SP.J.Ticketless.CrsMaxCnt"))

        /* 空席少ない判定（列車：必要空席を少なく判定する数）*/
        val triMaxCnt = Integer.parseInt(ekinetUtil.getSystemInfos("SP.J.Ticketless.TriMaxCnt"))

        /* 【P02】路線名、出発日時を取得 */
        val categoryName = searchTrainTicketLessBean.categoryName
        val departureDate = searchTrainTicketLessBean.departureDate

        // The sorted list replaces the bean's list, so the selectedIndex computed in the click
        // handlers and the lookup in goToSeatMapTicketLess both refer to this order. timeStrFrom
        // values are compared as strings, and a null list stays null.
        searchTrainTicketLessBean.seatInfo = searchTrainTicketLessBean.seatInfo?.sortedWith(compareBy { it.timeStrFrom })

        val seatInfo = searchTrainTicketLessBean.seatInfo

        // Seeds the kept picker date and time from the search only when both are empty.
        // goToSearchRouteTicketLess clears them, so they are seeded again on the next entry.
        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd == "" && CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm == "") {
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd = dateUtil.toFormatYMD(searchTrainTicketLessBean.departureDate!!)
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm = searchTrainTicketLessBean.departureTime!!
        }

        // Upper bound for shown trains: the departure date at 23:59:59. Any departure that
        // Calendar places later than this is skipped.
        val calendarLastTime = Calendar.getInstance()
        calendarLastTime.time = departureDate
        calendarLastTime.set(calendarLastTime.get(Calendar.YEAR),calendarLastTime.get(Calendar.MONTH),calendarLastTime.get(Calendar.DAY_OF_MONTH),23,59,59)
        LogUtil.debug("SelectTrainTicketLessActivity calendarDepartureLastTime:"+calendarLastTime.time)
        if (seatInfo != null) {
            for (trainSeatInfo in seatInfo) {

                /* 画面表示すべき件数になっていたら終了する */
                if (displayTrainList.size >= dispCnt) {
                    break
                }

                LogUtil.debug("SelectTrainTicketLessActivity seatInfo:"+trainSeatInfo)
                /* 出発時刻を時・分に分割 */
                val seatInfoDepartureTime = trainSeatInfo.timeStrFrom!!.split(":")
                val hour = seatInfoDepartureTime[0]
                val minute = seatInfoDepartureTime[1]


                val calendarDepartureTime = Calendar.getInstance()
                calendarDepartureTime.time = departureDate
                // Calendar is lenient by default, so an hour past 23 rolls into the next day. For
                // example, "24:10" becomes 00:10 on the following date, which is after
                // calendarLastTime and is skipped at the check below.
                calendarDepartureTime.set(calendarDepartureTime.get(Calendar.YEAR),calendarDepartureTime.get(Calendar.MONTH),calendarDepartureTime.get(Calendar.DAY_OF_MONTH),hour.toInt(),minute.toInt())
                LogUtil.debug("SelectTrainTicketLessActivity calenderDepartureTime:" + calendarDepartureTime.time)
                /* 明日以降の列車を表示してはいけない */
                if (calendarDepartureTime.after(calendarLastTime)) {
                    continue
                }

                /* 成田エクスプレスチェック */
                if (checkRouteNameList.contains(categoryName)) {

                    if (!trainSeatInfo.trainName!!.contains(categoryName!!)) {

                        continue
                    }
                }
                /* ここ迄きた場合、列車名が存在しているので、画面表示すべき列車リストに追加 */
                val trainInfo = TrainInfo()
                trainInfo.seatInfo = trainSeatInfo
                // normalFreeCnt and greenFreeCnt must be non-null or the !! throws. Each class is
                // graded separately against the same two thresholds.
                trainInfo.statusNormal = getEmptySeatStatus(trainSeatInfo.normalFreeCnt!!, crsMaxCnt, triMaxCnt)
                trainInfo.statusGreen = getEmptySeatStatus(trainSeatInfo.greenFreeCnt!!, crsMaxCnt, triMaxCnt)


                trainInfo.departureStationName = searchTrainTicketLessBean.departureStationName
                trainInfo.arrivalStationName = searchTrainTicketLessBean.arrivalStationName
                displayTrainList.add(trainInfo)
            }
        }
    }

    /**
     * Grades a free-seat count. For example, with crsNaxCnt 2 and triMaxCnt 10, a count of 2 gives
     * NON_EMPTY_SEAT, 11 gives EMPTY_SEAT, and 5 gives LITTLE_EMPTY_SEAT. If triMaxCnt is not
     * above crsNaxCnt, the little-seats grade can never be chosen.
     */
    private fun getEmptySeatStatus(cnt: Int, crsNaxCnt: Int, triMaxCnt: Int): Int {
        val status: Int
        if (cnt <= crsNaxCnt) {
            // 必要空席数以下：空席なし
            status = EmptySeatStatus.NON_EMPTY_SEAT.value
        } else if (cnt > triMaxCnt) {
            // 空席少ない判定数より大きい：空席あり
            status = EmptySeatStatus.EMPTY_SEAT.value
        } else {
            //以外：空席少ない
            status = EmptySeatStatus.LITTLE_EMPTY_SEAT.value
        }
        return status
    }

    /**
     * Inflates the screen, then shows either the list with a fresh adapter or only the empty area,
     * so exactly one of the two is visible.
     */
    private fun setField(displayTrainList: List<TrainInfo>) {

        setContentView(R.layout.activity_select_train_ticket_less_template)

        if (displayTrainList.isEmpty()) {
            val llSelectTrainList = findViewById<View>(R.id.select_train_list) as LinearLayout
            llSelectTrainList.visibility = View.GONE
            val lvSelectTrainListTtem = findViewById<View>(R.id.select_train_list_item) as ListView
            lvSelectTrainListTtem.visibility = View.GONE

            val clSelectTrainEmptyArea = findViewById<View>(R.id.select_empty) as ConstraintLayout
            clSelectTrainEmptyArea.visibility = View.VISIBLE

        } else {
            val llSelectTrainList = findViewById<View>(R.id.select_train_list) as LinearLayout
            llSelectTrainList.visibility = View.VISIBLE

            val lvSelectTrainListTtem = findViewById<View>(R.id.select_train_list_item) as ListView
            lvSelectTrainListTtem.visibility = View.VISIBLE

            val clSelectTrainEmptyArea = findViewById<View>(R.id.select_empty) as ConstraintLayout
            clSelectTrainEmptyArea.visibility = View.GONE
            val adapter = TrainListAdapter(
                this,
                R.id.select_train_ticket_less_item, displayTrainList)

            val listView = findViewById<View>(R.id.select_train_list_item) as ListView
            listView.adapter = adapter

        }
        // Runs after setContentView in both branches, so the header and any reopened picker exist
        // even when no train is listed.
        settingTicketField()
        settingDateTimePicker()
    }

    /**
     * Reopens the picker with the search's date and time when keepDateTimeSelected is set, which
     * the change-date button does. The user therefore sees the picker again when this screen's
     * layout is rebuilt after they opened it.
     */
    private fun settingDateTimePicker() {
        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected) {
            val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
            val picker = CustomDateTimePicker()
            picker.interval = TIME_PICKER_INTERVAL

            picker.dateOfyyyyMMdd = dateUtil.toFormatYMD(searchTrainTicketLessBean.departureDate!!)
            picker.timeOfHHmm = searchTrainTicketLessBean.departureTime!!

            picker.show(supportFragmentManager, "tag")
        }
    }

    /**
     * Fills the ticket header from the search bean. Text sizes are adjusted only after the first
     * layout that gives each view a non-zero size, because a measurement before layout would be
     * zero.
     */
    private fun settingTicketField() {
        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean

        val txtDepartureStationName = findViewById<TextView>(R.id.ticket_departure_station_name)
        txtDepartureStationName.text = searchTrainTicketLessBean.departureStationName
        txtDepartureStationName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((txtDepartureStationName.measuredWidth > 0 &&
                            txtDepartureStationName.measuredHeight > 0)) {
                    // The listener removes itself first, so the size adjustment runs once per view
                    // even though global layout fires repeatedly.
                    txtDepartureStationName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    ekinetUtil.adjustStationNameSize(
                        txtDepartureStationName.context,
                        findViewById(R.id.ticket_departure_station_name),
                        16,
                        16,
                        14
                    )
                    (findViewById<View>(R.id.ticket_departure_station_name) as TextView).invalidate()
                }
            }
        })

        val txtArrivalStationName = findViewById<TextView>(R.id.ticket_arrival_station_name)
        txtArrivalStationName.text = searchTrainTicketLessBean.arrivalStationName
        txtArrivalStationName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((txtArrivalStationName.measuredWidth > 0 &&
                            txtArrivalStationName.measuredHeight > 0)) {
                    txtArrivalStationName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    ekinetUtil.adjustStationNameSize(
                        txtArrivalStationName.context,
                        findViewById(R.id.ticket_arrival_station_name),
                        16,
                        16,
                        14
                    )
                    (findViewById<View>(R.id.ticket_arrival_station_name) as TextView).invalidate()
                }
            }
        })



        val txtCategoryName =  findViewById<TextView>(R.id.ticket_category_name)
        txtCategoryName.text = searchTrainTicketLessBean.categoryName


        // The category name is sized by textViewResize, starting from the density-scaled default
        // computed in init, instead of by the station-name adjustment.
        txtCategoryName.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((txtCategoryName.measuredWidth > 0 &&
                            txtCategoryName.measuredHeight > 0)) {
                    txtCategoryName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    ekinetUtil.textViewResize(
                        txtCategoryName.context,
                        findViewById(R.id.ticket_category_name), defaultTextSize = defaultDisplayCategoryNameSize
                    )
                }
            }
        })

        // Date and time are filled last. onClickDone calls the same method to refresh only these
        // fields after a new pick.
        setDepartureDateTime()
    }

    /**
     * Writes month, day, short weekday and time from the bean. Calendar months are zero-based,
     * hence the + 1: a 5 March departure shows "3月 5日".
     */
    private fun setDepartureDateTime() {
        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
        val cal = Calendar.getInstance()
        cal.time = searchTrainTicketLessBean.departureDate
        val month = (cal.get(Calendar.MONTH) + 1).toString()
        val date = cal.get(Calendar.DATE).toString()
        val week = DateUtility(cal.time).weekdayJapaneseShortVersion
        findViewById<TextView>(R.id.ticket_departure_date).text = String.format("%s月 %s日", month, date)

        findViewById<TextView>(R.id.ticket_departure_week).text = String.format("(%s)", week)
        findViewById<TextView>(R.id.ticket_departure_time).text = dateUtil.convertTimeHHmmToHmm(searchTrainTicketLessBean.departureTime!!)
    }

    /**
     * Wires the change-date button and the header back image. Both listeners use
     * CustomOnClickListener, so both clicks go through onClickExecute.
     */
    private fun setEvent() {
        // 日時変更ボタン
        findViewById<Button>(R.id.change_date).setOnClickListener(object : CustomOnClickListener(
            BaseActivity.frontActivity
        ) {
            override fun onClickExecute(v: View?) {
                val picker = CustomDateTimePicker()
                picker.interval = TIME_PICKER_INTERVAL

                // The picker opens at the time returned by ekinetUtil.roundUpMinutes(), not at the
                // searched time. Only the reopen path in settingDateTimePicker uses the search
                // bean's date and time.
                val df = ekinetUtil.roundUpMinutes()
                picker.dateOfyyyyMMdd = df.stringYMD
                picker.timeOfHHmm = df.toFormat("HH:mm")

                picker.show(supportFragmentManager, "tag")
                // Set after show, so settingDateTimePicker reopens the picker when the layout is
                // rebuilt.
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = true

            }
        }
        )

        findViewById<ImageView>(R.id.header_back_image_view).setOnClickListener(object :
            CustomOnClickListener(
                this@SelectTrainTicketLessActivity
            ) {
            override fun onClickExecute(v: View?) {
                goToSearchRouteTicketLess()
            }
        }
        )
    }

    /**
     * Picker callback. It stores the chosen date and time in the search bean and refreshes the
     * header at once. The list is rebuilt only when settingFieldRetry receives the inquiry
     * response.
     */
    override fun onClickDone(selectedDate: String, selectedTime: String) {
        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
        searchTrainTicketLessBean.departureDate = dateUtil.toParseYMD(selectedDate)
        searchTrainTicketLessBean.departureTime = selectedTime

        setDepartureDateTime()

        presenter.seatInquiry(searchTrainTicketLessBean)

    }

    /**
     * Clears the kept picker date and time so the next entry to this screen seeds them again from
     * the search bean, then returns to the route search screen.
     */
    private fun goToSearchRouteTicketLess() {
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd = ""
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm = ""
        startActivityBack(this, SearchRouteTicketLessActivity::class.java)
    }

    /**
     * Inner class, so each row's click handlers can reach presenter, setSearchSeatMapInfo and
     * resources. getView always inflates select_train_ticket_less_item itself.
     */
    inner class TrainListAdapter(context: Context, viewResourceId: Int = R.layout.select_train_ticket_less_item, trainInfoList: List<TrainInfo>) :
        ArrayAdapter<TrainInfo>(
            context,
            viewResourceId,
            trainInfoList
        ) {
        private var inflater: LayoutInflater

        init {
            this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Rows are recycled through convertView, so every branch sets the image, the enabled flag
         * and the card elevation, and both click listeners are replaced. No value from a
         * previously bound train survives.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view: View? = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.select_train_ticket_less_item, null)

            }

            // item is nullable. A null item still reaches the status checks below, where its null
            // status matches neither value and falls into the vacant branch.
            val item = getItem(position)

            /** 出発時刻  */
            val departureTime = view!!.findViewById<View>(R.id.select_train_departure_time) as TextView

            departureTime.text = item?.seatInfo?.timeStrFrom

            /** 到着時刻  */
            val arrivalTime = view.findViewById<View>(R.id.select_train_arrival_time) as TextView
            arrivalTime.text = item?.seatInfo?.timeStrTo

            /** 出発駅名  */
            val departureStationName = view.findViewById<View>(R.id.select_train_departure_station_name) as TextView
            departureStationName.text = item?.departureStationName

            /** 到着駅名  */
            val arrivalStationName = view.findViewById<View>(R.id.select_train_arrival_station_name) as TextView
            arrivalStationName.text = item?.arrivalStationName

            /** 列車名  */
            val trainName = view.findViewById<View>(R.id.train_info_text) as TextView
            trainName.text = item?.seatInfo?.displayTrainName

            // Enabled seat buttons get this card elevation. The no-seat branches set 0 and disable
            // the button, so a full class cannot be tapped.
            val minCardElevation = resources.getDimension(R.dimen.spafj102_card_elevation)
            /** 空席状況（普通）  */
            if (item?.statusNormal != EmptySeatStatus.NON_EMPTY_SEAT.value) {
                if (item?.statusNormal != EmptySeatStatus.LITTLE_EMPTY_SEAT.value) {
                    view.findViewById<ImageButton>(R.id.select_train_normal).setImageResource(R.drawable.ic_select_train_vacant_seat)
                    view.findViewById<ImageButton>(R.id.select_train_normal).isEnabled = true
                    val cardElevationNormal = view.findViewById<View>(R.id.card_icon_normal) as CardView
                    cardElevationNormal.cardElevation = minCardElevation
                } else {
                    view.findViewById<ImageButton>(R.id.select_train_normal).setImageResource(R.drawable.ic_select_train_little_vacant_seat)
                    view.findViewById<ImageButton>(R.id.select_train_normal).isEnabled = true
                    val cardElevationNormal = view.findViewById<View>(R.id.card_icon_normal) as CardView
                    cardElevationNormal.cardElevation = minCardElevation
                }
            } else {
                view.findViewById<ImageButton>(R.id.select_train_normal).setImageResource(R.drawable.ic_select_train_no_vacant_seat)
                view.findViewById<ImageButton>(R.id.select_train_normal).isEnabled = false
                val cardElevationNormal = view.findViewById<View>(R.id.card_icon_normal) as CardView
                cardElevationNormal.cardElevation = 0F
            }

            /** 空席状況（グリーン）  */
            if (item?.statusGreen != EmptySeatStatus.NON_EMPTY_SEAT.value) {
                if (item?.statusGreen != EmptySeatStatus.LITTLE_EMPTY_SEAT.value) {
                    view.findViewById<ImageButton>(R.id.select_train_green).setImageResource(R.drawable.ic_select_train_vacant_seat)
                    view.findViewById<ImageButton>(R.id.select_train_green).isEnabled = true
                    val cardElevationGreen = view.findViewById<View>(R.id.card_icon_green) as CardView
                    cardElevationGreen.cardElevation = minCardElevation
                } else {
                    view.findViewById<ImageButton>(R.id.select_train_green).setImageResource(R.drawable.ic_select_train_little_vacant_seat)
                    view.findViewById<ImageButton>(R.id.select_train_green).isEnabled = true
                    val cardElevationGreen = view.findViewById<View>(R.id.card_icon_green) as CardView
                    cardElevationGreen.cardElevation = minCardElevation
                }
            } else {
                view.findViewById<ImageButton>(R.id.select_train_green).setImageResource(R.drawable.ic_select_train_no_vacant_seat)
                view.findViewById<ImageButton>(R.id.select_train_green).isEnabled = false
                val cardElevationGreen = view.findViewById<View>(R.id.card_icon_green) as CardView
                cardElevationGreen.cardElevation = 0F
            }

            // The handler captures this binding's position and item, so after recycling it is
            // replaced along with the row's content.
            view.findViewById<ImageButton>(R.id.select_train_normal).setOnClickListener(object :
                CustomOnClickListener(
                    BaseActivity.frontActivity
                ) {
                override fun onClickExecute(v: View?) {
                    val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
                    LogUtil.debug("SelectTrainTicketLessActivity selectedIndex:"+position)
                    // selectedIndex is the tapped train's index in the whole seatInfo list, which
                    // goToSeatMapTicketLess reads; the displayed list may skip trains before it.
                    searchTrainTicketLessBean.selectedIndex = searchTrainTicketLessBean.seatInfo!!.indexOf(item?.seatInfo)
                    // Must run before trySeatMapCall. It leaves the SearchSeatMapBean and the
                    // arrival time in temporaryHold for the seat map flow and
                    // goToSeatMapTicketLess.
                    setSearchSeatMapInfo(item!!)
                    presenter.trySeatMapCall(item, searchTrainTicketLessBean.departureDate!!, EquipmentType.RESERVED.value)
                }
            }
            )

            // Same flow as the reserved-seat button, except that the seat map is requested with
            // the green equipment type.
            view.findViewById<ImageButton>(R.id.select_train_green).setOnClickListener(object :
                CustomOnClickListener(
                    BaseActivity.frontActivity
                ) {
                override fun onClickExecute(v: View?) {
                    val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
                    LogUtil.debug("SelectTrainTicketLessActivity selectedIndex:"+position)

                    searchTrainTicketLessBean.selectedIndex = searchTrainTicketLessBean.seatInfo!!.indexOf(item?.seatInfo)

                    setSearchSeatMapInfo(item!!)

                    presenter.trySeatMapCall(item, searchTrainTicketLessBean.departureDate!!, EquipmentType.GREEN.value)
                }
            }
            )

            return view
        }
    }

    /**
     * Presenter callback after a seat map response. It assembles the result bean from the search
     * bean and the selected train, stores request, response and result in temporaryHold, then
     * moves forward.
     */
    override fun goToSeatMapTicketLess(request: SeatMapRequestBean, response: SeatMapResponseBean) {

        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean
        val trainSearchResultBean = TrainSearchResultBean()

        trainSearchResultBean.categoryName = searchTrainTicketLessBean.categoryName
        trainSearchResultBean.groupName = searchTrainTicketLessBean.groupName
        trainSearchResultBean.departureStationName = searchTrainTicketLessBean.departureStationName
        trainSearchResultBean.arrivalStationName = searchTrainTicketLessBean.arrivalStationName
        trainSearchResultBean.departureDate = searchTrainTicketLessBean.departureDate
        trainSearchResultBean.departureDatetime = searchTrainTicketLessBean.departureTime

        // Uses selectedIndex into the current sorted list. An index of -1 from a failed indexOf
        // would throw here.
        trainSearchResultBean.seatInquiry = searchTrainTicketLessBean.seatInfo!![searchTrainTicketLessBean.selectedIndex]
        // setSearchSeatMapInfo stored the arrival time in the bean that this one replaces.
        trainSearchResultBean.arrivalDatetime = CustomApplication.instance.temporaryHold.trainSearchResultBean.arrivalDatetime

        // All three beans are stored before startActivityForward, so the next screen can read them
        // from temporaryHold.
        CustomApplication.instance.temporaryHold.seatMapRequestBean = request
        CustomApplication.instance.temporaryHold.seatMapBean = response
        CustomApplication.instance.temporaryHold.trainSearchResultBean = trainSearchResultBean
        startActivityForward(this, SeatMapTicketLessActivity::class.java)
    }

    /**
     * Replaces the bean's seatInfo with the inquiry response and rebuilds the rows without
     * inflating the layout again. The header was already refreshed by onClickDone.
     * setDisplayTrainList sorts the new list again.
     */
    override fun settingFieldRetry(response: SeatInquiryResponseBean) {

        CustomApplication.instance.temporaryHold.searchTrainTicketLessBean.seatInfo = response.seatInfo

        /* 【P01】画面表示すべき列車リストを作成(ページングでいう[PAGE1])（BL） */
        val displayCount = presenter.displayCount
        val displayTrainList = ArrayList<TrainInfo>()
        setDisplayTrainList(displayCount, displayTrainList)

        if (displayTrainList.isEmpty()) {
            val llSelectTrainList = findViewById<View>(R.id.select_train_list) as LinearLayout
            llSelectTrainList.visibility = View.GONE
            val lvSelectTrainListTtem = findViewById<View>(R.id.select_train_list_item) as ListView
            lvSelectTrainListTtem.visibility = View.GONE

            val clSelectTrainEmptyArea = findViewById<View>(R.id.select_empty) as ConstraintLayout
            clSelectTrainEmptyArea.visibility = View.VISIBLE

        } else {
            val llSelectTrainList = findViewById<View>(R.id.select_train_list) as LinearLayout
            llSelectTrainList.visibility = View.VISIBLE

            val lvSelectTrainListTtem = findViewById<View>(R.id.select_train_list_item) as ListView
            lvSelectTrainListTtem.visibility = View.VISIBLE

            val clSelectTrainEmptyArea = findViewById<View>(R.id.select_empty) as ConstraintLayout
            clSelectTrainEmptyArea.visibility = View.GONE
            val adapter = TrainListAdapter(
                this,
                R.id.select_train_ticket_less_item, displayTrainList)

            val listView = findViewById<View>(R.id.select_train_list_item) as ListView
            listView.adapter = adapter
        }
    }

    override fun getScreenId(): String {
        return "SPAFJ102"
    }

    /**
     * Builds the seat map search from the search bean and the tapped train. The departure time is
     * the searched time, not the train's timeStrFrom. The passenger counts are fixed at 1 adult
     * and 0 children.
     */
    fun setSearchSeatMapInfo(trainInfo: TrainInfo) {
        val searchTrainTicketLessBean = CustomApplication.instance.temporaryHold.searchTrainTicketLessBean

        val searchSeatMapBean = SearchSeatMapBean()
        searchSeatMapBean.departureStationName = searchTrainTicketLessBean.departureStationName
        searchSeatMapBean.arrivalStationName = searchTrainTicketLessBean.arrivalStationName
        searchSeatMapBean.trainName = trainInfo.seatInfo!!.trainName
        var dateTimeStrYYYYMMDDHHmmss = dateUtil.toFormatYMD(searchTrainTicketLessBean.departureDate!!)
        dateTimeStrYYYYMMDDHHmmss += " "
        // Appends seconds so the string matches the parser. For example, a departure time of
        // "10:30" becomes "<date> 10:30:00".
        dateTimeStrYYYYMMDDHHmmss += searchTrainTicketLessBean.departureTime + ":00"
        searchSeatMapBean.departureDatetime = dateUtil.toParseYMDhms(dateTimeStrYYYYMMDDHHmmss)
        searchSeatMapBean.adultNumber = 1
        searchSeatMapBean.childNumber = 0
        // trainNumber must be a numeric string, or parseInt throws before any bean is stored.
        searchSeatMapBean.trainNumber = Integer.parseInt(trainInfo.seatInfo!!.trainNumber!!)
        searchSeatMapBean.frameKind = trainInfo.seatInfo!!.frameKind
        searchSeatMapBean.vehicleNumber = null// 列車選択時は号車が指定されない
        searchSeatMapBean.trainUpDown = trainInfo.seatInfo!!.trainUpDown

        CustomApplication.instance.temporaryHold.searchSeatMapBean = searchSeatMapBean
        // Writes into the result bean currently held in temporaryHold. goToSeatMapTicketLess
        // copies this value into the new bean before replacing the old one.
        CustomApplication.instance.temporaryHold.trainSearchResultBean.arrivalDatetime = trainInfo.seatInfo!!.timeStrTo
    }


    /**
     * DISPLAY_DISPLAY_CATEGORY_NAME_TEXT_SIZE is multiplied by density in init.
     * TIME_PICKER_INTERVAL is given to both picker instances as their interval.
     */
    private companion object {
        const val DISPLAY_DISPLAY_CATEGORY_NAME_TEXT_SIZE: Float = 12F
        const val TIME_PICKER_INTERVAL = 5
    }
}
