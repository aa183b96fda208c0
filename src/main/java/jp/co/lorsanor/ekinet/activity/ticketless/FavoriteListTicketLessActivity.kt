/*
 * Shows the saved favourite trips for ticketless purchase and sends the user on to buy, pick a
 * date or delete one. onCreateExecute loads the favourites through the presenter into the shared
 * CustomApplication temporaryHold, and settingField then shows either the empty layout or a
 * ListView backed by FavoriteListAdapter. The edit mode lives in
 * favoriteConfirmTicketLessBean.status in temporaryHold: true means normal mode with the buy
 * buttons shown, and false means edit mode with the delete button shown. editClicked flips this
 * flag and updates the rows already on screen, while getView reads it for every row it binds. A
 * buy-today tap goes through the presenter, whose result comes back through
 * goToFavoriteConfirmTicketLess on success or goToSearchRouteTicketLess on error.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.text.HtmlCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.FavoriteListTicketLessView
import jp.co.lorsanor.ekinet.bean.view.FavoriteConfirmTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatHoldResponseBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationWithSeatInquiryResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.FavoriteListTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * Acts as the view for FavoriteListTicketLessPresenter, which calls back into the two goTo methods
 * below.
 */
class FavoriteListTicketLessActivity : BaseActivity(), FavoriteListTicketLessView {
    /**
     * Assigned only in settingField when the list is not empty, so it stays null for an empty
     * list; setDialogEventListener builds its own local adapter instead of updating this field.
     */
    private var favoriteListAdapter: FavoriteListAdapter? = null
    /**
     * Built with this activity so that presenter results can be delivered back through the
     * FavoriteListTicketLessView callbacks.
     */
    val presenter = FavoriteListTicketLessPresenter(this)
    private val dateUtil = DateUtil()
    val ekinetUtil = EkiNetUtil()

    /**
     * Base train-name text size, which is scaled by screen density just below.
     */
    private val DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE = 11f
    /**
     * Multiplied once when the activity is constructed, for example 11 × 2.0 density gives 22.0,
     * and later passed to textViewResize as the default size for every row's train name.
     */
    private val defaultDisplayTrainNameSize =
        DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    override fun getScreenId(): String
        = "SPAFJ110"

    /**
     * The favourites must be stored in temporaryHold before settingField runs, because
     * settingField reads that list with a non-null assertion.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // SPAFJ110-1 お気に入り情報一覧情報を取得する。
        CustomApplication.instance.temporaryHold.favoriteList = presenter.getFavoriteInfoList()
        // 画面を構成
        settingField()
        setGreenHeader(getString(R.string.favoritelist_spafj110_tittle))
        setFooter()

        //初期化する。
        if (!CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status) {
            // Setting the flag to true first makes editClicked take its first branch, which shows
            // the cancel label and sets the flag back to false, so a screen reopened while the
            // flag was false comes back in edit mode; rows not yet attached get their buttons from
            // the false flag in getView.
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status = true
            editClicked()
        }
    }

    // 画面を構成
    private fun settingField() {
        // The content view has to be set before any findViewById call in this method or in the
        // methods it calls.
        setContentView(R.layout.activity_favorite_list_ticket_less_template)

        val favoriteList = CustomApplication.instance.temporaryHold.favoriteList!!
        // ボタンのグレー化

        if (favoriteList.isEmpty()) {
            // お気に入りが空
            val favoriteConstraintLayoutEmpty =
                    findViewById<ConstraintLayout>(R.id.favorite_constraint_layout_empty)
            // With no favourites the empty layout replaces the list layout.
            favoriteConstraintLayoutEmpty.visibility = View.VISIBLE
            val favoriteConstraintLayout =
                    findViewById<ConstraintLayout>(R.id.favorite_constraint_layout)
            favoriteConstraintLayout.visibility = View.GONE
            // The edit label is dimmed, and because setListener is called only in the other
            // branch, tapping it does nothing here.
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).setTextColor(resources.getColor(R.color.spafj110_header_text_thin_white,null))
        } else {
            // The edit label is reset to its edit text, since editClicked may already have changed
            // it.
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).text = resources.getString(R.string.favoritelist_spafj110_edit)

            setListener()
            // お気に入りがある場合
            // listadapterの初期設定を行う。
            favoriteListAdapter = FavoriteListAdapter(
                    this, R.id.favorite_list_ticket_less_item, favoriteList)
            // Each row is then bound through FavoriteListAdapter.getView.
            findViewById<ListView>(R.id.favorite_list_item).adapter = favoriteListAdapter
        }
    }

    /**
     * 駅名、発駅・駅着・方向を設定。
     */
    private fun setStartAndArrivalStationArea(stationAreaView:TextView, departureStationName:String, arrivalStationName:String){

        // 駅名結合(色設定付き)
        var stationAreaText = "${departureStationName} <font color='#888888'>→</font> ${arrivalStationName}"

        // 文字列セット。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The arrow is wrapped in a grey font tag, so the view shows the two station names in
            // normal colour and the arrow in grey, for example "Tokyo → Sendai". Legacy mode is
            // used from Android N, and the older Html.fromHtml on earlier versions.
            stationAreaView.setText(HtmlCompat.fromHtml(stationAreaText, HtmlCompat.FROM_HTML_MODE_LEGACY))
        } else {
            stationAreaView.setText(Html.fromHtml(stationAreaText))
        }
        // Called after the text is set, so the resizing works on the final text; 2 is passed as
        // the line count.
        this.ekinetUtil.textViewResizeLines(applicationContext,stationAreaView,2)
    }

    private fun setListener() {
        // Attached only when favourites exist, which is why the dimmed edit label in the empty
        // case stays inert.
        findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                //	編集ボタン押下リスナ
                editClicked()
            }
        })
    }

    //	編集ボタン押下リスナ
    private fun editClicked() {
        // childCount counts only the row views the ListView currently holds, not every favourite;
        // rows bound later take their state from the flag in getView.
        val favoriteListCt = findViewById<ListView>(R.id.favorite_list_item).childCount
        // A true flag means the screen is in normal mode, so this branch enters edit mode.
        if (CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status) {
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).text = resources.getString(R.string.favoritelist_spafj110_cancel)
            for (i in 0 until favoriteListCt) {
                val mViewGroup = findViewById<ListView>(R.id.favorite_list_item).getChildAt(i)
                mViewGroup.findViewById<Button>(R.id.todayBuy).visibility = View.GONE
                mViewGroup.findViewById<Button>(R.id.selectBuy).visibility = View.GONE
                // The delete button is shown in place of the two buy buttons, which are removed
                // from the layout with GONE.
                mViewGroup.findViewById<ImageButton>(R.id.delete).visibility = View.VISIBLE
            }
            // The flag is flipped last, so the next tap or the next getView call sees the new
            // mode.
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status = false

        } else {
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).text = resources.getString(R.string.favoritelist_spafj110_edit)
            for (i in 0 until favoriteListCt) {
                val mViewGroup = findViewById<ListView>(R.id.favorite_list_item).getChildAt(i)
                mViewGroup.findViewById<Button>(R.id.todayBuy).visibility = View.VISIBLE
                mViewGroup.findViewById<Button>(R.id.selectBuy).visibility = View.VISIBLE
                // Delete is made INVISIBLE rather than GONE, so it still takes up its space while
                // the buy buttons are back.
                mViewGroup.findViewById<ImageButton>(R.id.delete).visibility = View.INVISIBLE
            }
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status = true
        }
    }

    /**
     * Runs when the delete dialog is confirmed. It deletes the favourite, reloads the list and
     * redraws either the empty layout or a new adapter.
     */
    internal fun setDialogEventListener(favoriteInfo: FavoriteInfoBean) {
        // お気に入りから削除する
        val isDelete = presenter.deleteFavoriteInfoList(favoriteInfo)
        // The presenter's delete result is compared with 0 to decide whether to show the error
        // page; the list is reloaded afterwards in either case.
        if (isDelete == 0) {
            showErrorPage()
        }

        // お気に入り一覧情報を更新する。
        CustomApplication.instance.temporaryHold.favoriteList = presenter.getFavoriteInfoList()

        // The reload just above ensures this non-null assertion reads the updated list.
        val favoriteList = CustomApplication.instance.temporaryHold.favoriteList!!

        // Deleting the last favourite switches to the same empty layout that settingField shows.
        if (favoriteList.isEmpty()) {
            // 空の時
            //お気に入りが空
            val favoriteConstraintLayoutEmpty =
                    findViewById<ConstraintLayout>(R.id.favorite_constraint_layout_empty)
            favoriteConstraintLayoutEmpty.visibility = View.VISIBLE
            val favoriteConstraintLayout =
                    findViewById<ConstraintLayout>(R.id.favorite_constraint_layout)
            favoriteConstraintLayout.visibility = View.GONE
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).setTextColor(resources.getColor(R.color.spafj110_header_text_thin_white,null))

            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).text = resources.getString(R.string.favoritelist_spafj110_edit)

            // The flag goes back to normal mode, so the screen is not in edit mode the next time
            // it opens.
            CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status = true

            /* 仕様 : 編集ボタンはグレー化させる
                        → タップを無効
             */
            findViewById<View>(R.id.header3).findViewById<TextView>(R.id.edit).isClickable = false



        } else {
            // 空でない時
            // listadapterの初期設定を行う。
            val favoriteListAdapter = FavoriteListAdapter(
                    this, R.id.favorite_list_ticket_less_item, favoriteList)
            // A new adapter makes every visible row go through getView again, and each row keeps
            // the current edit mode because getView reads the shared flag.
            findViewById<ListView>(R.id.favorite_list_item).adapter = favoriteListAdapter
        }
    }

    /**
     * 指定席空席照会処理の仮押さえ完了を受ける。
     *
     * @param responseinfo
     */
    override fun goToFavoriteConfirmTicketLess(responseinfo: TentativeReservationWithSeatInquiryResponseBean) {
        // 座席指定お気に入り予約確定画面に遷移するActivityを描画する
        val favoriteConfirmTicketLess = FavoriteConfirmTicketLessBean()

        // The single-seat tentative reservation is copied into the multi-seat response shape used
        // by the confirm screen.
        val multiSeatHoldResponse = MultiSeatHoldResponseBean()
        // 多重レスポンス
        multiSeatHoldResponse.retCode = responseinfo.retCode
        multiSeatHoldResponse.personType = responseinfo.personType
        multiSeatHoldResponse.person = responseinfo.person
        multiSeatHoldResponse.trainName = responseinfo.trainName
        multiSeatHoldResponse.displayTrainName = responseinfo.displayTrainName
        multiSeatHoldResponse.departureStationName = responseinfo.departureStationName
        multiSeatHoldResponse.arrivalStationName = responseinfo.arrivalStationName
        multiSeatHoldResponse.arrivalTime = responseinfo.arrivalTime
        multiSeatHoldResponse.departureTime = responseinfo.departureTime
        multiSeatHoldResponse.seatType = responseinfo.seatType
        // Only the first subtotal entry's ticket is used; a null subtotal gives null, but an empty
        // list throws on get(0).
        multiSeatHoldResponse.ticketClass = responseinfo.subtotal?.get(0)?.ticket
        multiSeatHoldResponse.cardNumber = responseinfo.cardNumber
        multiSeatHoldResponse.cardClass = responseinfo.cardClass
        multiSeatHoldResponse.cardNominee = responseinfo.cardNominee
        multiSeatHoldResponse.totalPrice = responseinfo.totalPrice

        val seatinfo = MultiSeatHoldResponseBean.SeatInfo()

        seatinfo.purchasable = true
        // Each of these non-null assertions throws if the response lacks that field, which stops
        // the move to the confirm screen.
        seatinfo.groupNo = responseinfo.groupNo!!
        seatinfo.bookNumber = responseinfo.bookNumber!!
        seatinfo.year = responseinfo.year!!
        seatinfo.month = responseinfo.month!!
        seatinfo.day = responseinfo.day!!
        seatinfo.week = responseinfo.week!!
        // The seat's unit price is the response's total price, because this path holds exactly one
        // seat.
        seatinfo.unitPrice = responseinfo.totalPrice!!
        seatinfo.reservationUpdateDatetime = responseinfo.reservationUpdateDatetime!!
        seatinfo.minDepartureDatetime = responseinfo.minDepartureDatetime!!
        seatinfo.vehicleNo = responseinfo.vehicleNo!!
        // The response's seat row number and column are mapped to the seat number and seat letter.
        seatinfo.seatNumber = responseinfo.seatRowNo!!
        seatinfo.seatAlphabet = responseinfo.seatColumn!!

        // The seat list always holds exactly the one seat built above.
        multiSeatHoldResponse.seatInfoList = listOf(seatinfo)
        // セット
        favoriteConfirmTicketLess.multiSeatHoldResponse = multiSeatHoldResponse

        // 選択したお気に入りのお気に入り情報を指定席空席照会処理リクエストにセット
        favoriteConfirmTicketLess.favoriteInfo = CustomApplication.instance.temporaryHold.calendarTicketLessBean.favoriteInfoBean

        // This replaces the whole shared bean, including the status flag that this screen reads
        // for edit mode, with the new bean's value.
        CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean = favoriteConfirmTicketLess
        startActivityForward(applicationContext, FavoriteConfirmTicketLessActivity::class.java)
    }

    /**
     * 指定席空席照会処理の仮押さえエラー時を受ける
     *
     * @param tmsg
     * @param favoriteInfo
     */
    override fun goToSearchRouteTicketLess(tmsg: String, favoriteInfo: FavoriteInfoBean) {
        // The dialog is attached to BaseActivity.frontActivity, shows the error text from the
        // presenter and asks yes or no; nothing is changed unless yes is pressed.
        val dialog = CustomDialog(BaseActivity.frontActivity)
        val positiveTitle = getString(R.string.common_confirm_dialog_yes)
        val negativeTitle = getString(R.string.common_confirm_dialog_no)
        dialog.create(tmsg, "", positiveTitle, negativeTitle).setPositiveOnClick {
            // 経路検索処理リクエストにお気に入りで設定された情報をセットする。
            this@FavoriteListTicketLessActivity.ekinetUtil.deleteAllSessionInfo() //前に設定された値をクリア
            // Converts the favourite's departure time into a Calendar so the minutes can be
            // rounded below.
            val changedCal = dateUtil.getHourAndMinuteSetCalendar(favoriteInfo.departureTime)
            // Clearing the session info first means only the favourite's category, stations and
            // time are carried into the route search.
            CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.categoryName = favoriteInfo.categoryName
            CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.departureStationName = favoriteInfo.departureStationName
            CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.arrivalStationName = favoriteInfo.arrivalStationName
            // The favorite departure time is rounded down to 5 minutes and formatted as HH:mm.
            // For example, 10:37 gives "10:35" and 9:04 gives "09:00".
            CustomApplication.instance.temporaryHold.searchRouteTicketLessBean.departureTime = this@FavoriteListTicketLessActivity.ekinetUtil.roundDownMinutes(5,changedCal).
                                                                                    toFormat("HH:mm")							//5分単位で切下げをする。

            // Leads on to the route search screen, which starts from these values.
            startActivityForward(this@FavoriteListTicketLessActivity, SearchRouteTicketLessActivity::class.java)
        }.show()
    }

    /**
     * Builds the row views for the favourites. Because rows may be recycled, every listener and
     * every visibility is set again on each bind.
     */
    inner class FavoriteListAdapter constructor(context: Context, viewResourceId: Int = R.layout.favorite_list_ticket_less_item, favoriteInfoList: List<FavoriteInfoBean>) :
            ArrayAdapter<FavoriteInfoBean>(context, viewResourceId, favoriteInfoList) {
        /**
         * Resolved once from the context passed in and reused for every inflated row.
         */
        private val inflater: LayoutInflater

        init {
            inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Reuses convertView when the ListView supplies one, otherwise inflates the row layout
         * with no parent.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var v = convertView
            if (v == null) {
                v = inflater.inflate(R.layout.favorite_list_ticket_less_item, null)
            }

            // Each listener below captures this bean, so a recycled row always acts on the
            // favourite it was last bound to.
            val bean = getItem(position)!!

            // 当日購入ボタンと選択購入ボタンを押された時アクション
            v!!.findViewById<Button>(R.id.todayBuy).setOnClickListener(object : CustomOnClickListener(context) {
                // The bean is saved in calendarTicketLessBean before the presenter call, because
                // goToFavoriteConfirmTicketLess reads the selected favourite back from there.
                override fun onClickExecute(v: View?) {
                    //当日購入ボタンを押された時アクション
                    CustomApplication.instance.temporaryHold.calendarTicketLessBean.favoriteInfoBean = bean
                    presenter.tryTentativeReservationWithSeatInquiry(bean)
                }
            })
            v.findViewById<Button>(R.id.selectBuy).setOnClickListener(object : CustomOnClickListener(context) {
                override fun onClickExecute(v: View?) {
                    // 選択購入ボタンを押された時アクション
                    CustomApplication.instance.temporaryHold.calendarTicketLessBean.favoriteInfoBean = bean
                    // The calendar screen reads the selected favourite from the same shared field.
                    startActivityForward(applicationContext, CalendarTicketLessActivity::class.java)
                }
            })
            v.findViewById<ImageButton>(R.id.delete).setOnClickListener(object : CustomOnClickListener(context) {
                override fun onClickExecute(v: View?) {
                    // Confirming the dialog deletes this row's favourite through
                    // setDialogEventListener; cancelling does nothing.
                    val dialog = CustomDialog(BaseActivity.frontActivity)
                    dialog.create(
                            getString(R.string.favoritelist_spafj110_delete_title),
                            getString(R.string.favoritelist_spafj110_delete_message),
                            getString(R.string.common_confirm_dialog_submit),
                            getString(R.string.common_confirm_dialog_cancel))
                            .setPositiveOnClick {
                                setDialogEventListener(bean)
                            }.show()
                }
            })
            // Same mapping as in editClicked: a true flag shows the buy buttons, a false flag
            // shows the delete button.
            if (CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean.status) {
                v.findViewById<ImageButton>(R.id.delete).visibility = View.INVISIBLE
                v.findViewById<Button>(R.id.todayBuy).visibility = View.VISIBLE
                v.findViewById<Button>(R.id.selectBuy).visibility = View.VISIBLE
            } else {
                v.findViewById<ImageButton>(R.id.delete).visibility = View.VISIBLE
                v.findViewById<Button>(R.id.todayBuy).visibility = View.GONE
                v.findViewById<Button>(R.id.selectBuy).visibility = View.GONE
            }

            //表示色切替
            val displayTrainNameTxt = v.findViewById<TextView>(R.id.display_train_name)
            val timeTxt = v.findViewById<TextView>(R.id.time)
            val equipmentTxt = v.findViewById<TextView>(R.id.equipment)

            // Holiday and weekday favourites each show their own label and hide the other one.
            if (bean.dayType == Const.DayType.HOLIDAY.value) {
                v.findViewById<TextView>(R.id.holiday_text)?.apply {
                    visibility = View.VISIBLE

                }
                v.findViewById<TextView>(R.id.weekday_text)?.apply {
                    visibility = View.GONE
                }
            }
            if (bean.dayType == Const.DayType.WEEKDAY.value) {
                v.findViewById<TextView>(R.id.weekday_text)?.apply {
                    visibility = View.VISIBLE
                }
                v.findViewById<TextView>(R.id.holiday_text)?.apply {
                    visibility = View.GONE
                }
            }
            // Times are compared as whole numbers once the colons are removed; for example,
            // terminal time "14:05" becomes 1405 and departure "09:30" becomes 930, and since 1405
            // > 930 the buy-today button is disabled and greyed. parseInt throws if either string
            // has other non-digit characters.
            if (Integer.parseInt(dateUtil.terminalTime.replace(":", "")) > Integer.parseInt(bean.departureTime.replace(":", ""))) {
                v.findViewById<Button>(R.id.todayBuy).isEnabled = false
                v.findViewById<Button>(R.id.todayBuy).setTextColor(context.getColor(R.color.lightGray))
            } else {
                v.findViewById<Button>(R.id.todayBuy).isEnabled = true
                v.findViewById<Button>(R.id.todayBuy).setTextColor(context.getColor(R.color.btn_bgc_green_shadow))
            }

            displayTrainNameTxt.text = bean.displayTrainName
            // Fills the shared format string with the departure time and then the arrival time.
            val time = String.format(getString(R.string.common_format_mmss), bean.departureTime, bean.arrivalTime)
            timeTxt.text = time

            // 列車名のauto_fill
            displayTrainNameTxt.getViewTreeObserver().addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The resize waits for a layout with a non-zero measured width and height,
                        // then removes the listener so it runs once for each listener added by
                        // getView.
                        if (displayTrainNameTxt.getMeasuredWidth() > 0 && displayTrainNameTxt.getMeasuredHeight() > 0) {
                            // リスナー削除
                            displayTrainNameTxt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 列車名調整
                            ekinetUtil.textViewResize(displayTrainNameTxt.context, displayTrainNameTxt, defaultTextSize = defaultDisplayTrainNameSize)
                            }
                    }
                })

            // 発駅・着駅表示
            val departureStationName = bean.departureStationName
            val arrivalStationName = bean.arrivalStationName
            val stationAreaView = v.findViewById<TextView>(R.id.station_area)
            // Shows both station names with the grey arrow on two lines at most, as in
            // setStartAndArrivalStationArea.
            this@FavoriteListTicketLessActivity.setStartAndArrivalStationArea(stationAreaView,
                departureStationName, arrivalStationName)

            // 指定席関連表示
            val seatType = ekinetUtil.createSeatType(
                bean.equipmentType,
                bean.nonSmoking
            )

            // The seat-type text is built from the equipment type and the non-smoking value.
            equipmentTxt.text = seatType
            // Only favourites with a specified seat show their car number, seat number and seat
            // letter; the others show the equipment2 text instead.
            if (bean.seatSelect == Const.SeatSelect.SPECIFY.value) {
                switchSeatDisplay(v, true)

                // 座席指定分設定
                val vehicleNoTxt = v.findViewById<TextView>(R.id.vehicleNumber)
                val seatNumberTxt = v.findViewById<TextView>(R.id.seatNumber)
                val seatAlphabetTxt = v.findViewById<TextView>(R.id.seatAlphabet)
                // Numeric fields are converted with toString, and the seat letter is used as
                // stored.
                vehicleNoTxt.text = bean.vehicleNumber.toString()
                seatNumberTxt.text = bean.seatNumber.toString()
                seatAlphabetTxt.text = bean.seatAlphabet
            } else {
                switchSeatDisplay(v, false)
            }


            // The returned view is either the reused convertView or the newly inflated row.
            return v
        }


        /**
         * 座席指定関連表示切替
         *
         * @param v
         * @param isSpecify
         */
        private fun switchSeatDisplay(v: View, isSpecify: Boolean) {
            // Sets the seat labels and values in one direction and equipment2 in the other, so
            // exactly one of the two groups is visible.
            var displayFlg = View.GONE

            if (isSpecify) {
                displayFlg = View.VISIBLE
                v.findViewById<TextView>(R.id.equipment2).visibility = View.GONE
            } else {
                displayFlg = View.GONE
                v.findViewById<TextView>(R.id.equipment2).visibility = View.VISIBLE
            }
            val vehicleNoTxt = v.findViewById<TextView>(R.id.vehicleNumberLabel)
            val seatNumberTxt = v.findViewById<TextView>(R.id.seatNumberLabel)
            val seatAlphabetTxt = v.findViewById<TextView>(R.id.seatAlphabetLabel)

            // Labels and their values share the same visibility, so a label is never shown without
            // its value.
            vehicleNoTxt.visibility = displayFlg
            seatNumberTxt.visibility = displayFlg
            seatAlphabetTxt.visibility = displayFlg

            v.findViewById<TextView>(R.id.vehicleNumber).visibility = displayFlg
            v.findViewById<TextView>(R.id.seatNumber).visibility = displayFlg
            v.findViewById<TextView>(R.id.seatAlphabet).visibility = displayFlg

        }
    }
}
