/*
 * Shows the reservation-complete screen and wires its buttons. onCreateExecute sets the layout,
 * reads the completion bean held in CustomApplication.instance.temporaryHold, fills the text views
 * from its reserveInfo and passes the bean to the presenter. setEvent, an override of the view
 * interface, then receives the database display bean: it switches the weekday/holiday frames,
 * shows the favorite state and attaches the detail, calendar and favorite listeners. The
 * temporaryHold beans are shared state: this screen reads the completion bean and writes the
 * booking-details bean before opening the details screen.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.text.HtmlCompat
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import com.net.eki.app.R
import java.util.Date
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.CompleteTicketLessView
import jp.co.lorsanor.ekinet.bean.view.CompleteDBDisplayBean
import jp.co.lorsanor.ekinet.bean.view.CompleteInfoBean
import jp.co.lorsanor.ekinet.bean.web.ReservationConfirmResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.custom.CustomShadowContainer
import jp.co.lorsanor.ekinet.presenter.ticketless.CompleteTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.MessageUtil

/**
 *申込み完了画面処理クラス
 */
class CompleteTicketLessActivity : BaseActivity(), CompleteTicketLessView {

    // プレゼンター生成
    val presenter: CompleteTicketLessPresenter = CompleteTicketLessPresenter(this)
    private val messageUtil = MessageUtil()
    private val dateUtil = DateUtil()
    val ekinetUtil: EkiNetUtil = EkiNetUtil()
    
    // 列車名のデフォルトテキストサイズ
    val DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE = 11f
    /**
     * Converts the 11 size unit into pixels for the current screen density, e.g. a density of 2.0
     * gives 22. It is computed when the activity object is built, so CustomApplication.instance
     * must already exist by then.
     */
    val defaultDisplayTrainNameSize = DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    // 画面生成時処理
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // This must run first, because every later step looks its views up in this layout.
        setContentView(R.layout.activity_complete_ticket_less)

        // 完了画面情報
        val completeInfo = CustomApplication.instance.temporaryHold.completeInfoBean
        //TOPに戻るボタン
        setEventGoHome()
        //完了画面情報をView(画面)にセット
        setCompleteInfo(completeInfo)
        //完了画面DB表示情報
        presenter.initDisplay(completeInfo)
    }

    /**
     * イベントセット
     * @param completeInfo 完了情報
     * @param completeDBDisplayBean 完了画面DB表示Bean
     */
    override fun setEvent(completeInfo: CompleteInfoBean, completeDBDisplayBean: CompleteDBDisplayBean) {
        // 休日の場合
        if (completeDBDisplayBean.dayType == Const.DayType.HOLIDAY) {
            // INVISIBLE rather than GONE keeps both frames' space in the layout, so switching
            // between weekday and holiday does not shift the surrounding views.
            findViewById<ConstraintLayout>(R.id.day_type_weekday_text_frame).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.day_type_holiday_text_frame).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.day_type_weekday_text_frame).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.day_type_holiday_text_frame).visibility = View.INVISIBLE
        }

        // お気に入り登録文言に変更
        if (completeDBDisplayBean.isRegisteredFavorite) {
            // false means no toast, since the favorite was already registered before this screen
            // opened rather than by a tap just now.
            displayAddedFavorite(false)
        }
        // 列車・予約詳細
        confirmBookingDetails(completeInfo.reserveInfo)
        // カレンダー登録
        setOpenAddCalenderDialog(completeInfo.reserveInfo)
        // お気に入り登録
        if (!completeDBDisplayBean.isRegisteredFavorite) {
            // The listener is attached only when the favorite is not yet registered; otherwise the
            // button area is already GONE.
            setAddFavorite(completeInfo, completeDBDisplayBean.dayType)
        }
    }

    /**
     * お気に入り登録済み状態の表示
     * [ボタン非表示→文言表示]
     * @param updatedNow 今更新したのか否か
     */
     override fun displayAddedFavorite(updatedNow: Boolean) {
        // 追加ボタンを非表示、登録文言を表示、背景水色に変更
         findViewById<CustomShadowContainer>(R.id.add_favorite_button_area).visibility = View.GONE
         // GONE removes the button area from layout, so the registered text takes its place.
         findViewById<Button>(R.id.added_favorite_text).visibility = View.VISIBLE
         findViewById<ConstraintLayout>(R.id.complete_info_frame_background).background = getDrawable(R.drawable.background_light_blue)

        // 今更新した場合に登録完了メッセージ表示
        if (updatedNow) {
            // The toast is shown only when updatedNow is true, which setEvent never passes.
            val message = getString(R.string.complete_ticket_less_spafj105_registered_favorite_message)
            showToast(message)
        }
    }

    /**
     * お気に入り登録を設定
     * @param completeInfo 完了情報
     * @param dayType 日付種別
     */
    private fun setAddFavorite(completeInfo: CompleteInfoBean, dayType: Const.DayType) {
        // The click handler captures completeInfo and dayType as they were when setEvent ran and
        // hands both to the presenter.
        findViewById<Button>(R.id.add_favorite_button).setOnClickListener(object: CustomOnClickListener(this@CompleteTicketLessActivity) {
            override fun onClickExecute(view: View?) {
                presenter.addFavorite(completeInfo, dayType)
            }
        })
    }

    /**
     * TOPに戻るボタン押下設定
     */
    private fun setEventGoHome() {
        // TOPに戻る
        findViewById<Button>(R.id.common_home_back_button).setOnClickListener(object: CustomOnClickListener(this@CompleteTicketLessActivity) {
            override fun onClickExecute(view: View?) {
                // clearLoginExclusive is called before each navigation away from this screen, here
                // and on the booking-detail button.
                CustomApplication.instance.clearLoginExclusive()
                startActivityNoAnim(this@CompleteTicketLessActivity, TopTicketLessActivity::class.java)
            }
        })
    }

    /**
     * 完了情報セット
     * @param completeInfo 完了情報
     */
    private fun setCompleteInfo(completeInfo: CompleteInfoBean) {
        val reserveInfo = completeInfo.reserveInfo

        // 予約番号
        findViewById<TextView>(R.id.book_number).text = reserveInfo.bookNumber
        // 列車名
        findViewById<TextView>(R.id.display_train_name).text = reserveInfo.displayTrainName
        // 列車の出発・到着時刻
        findViewById<TextView>(R.id.departure_time).text = java.lang.String.format(getString(R.string.common_format_mmss), reserveInfo.departureTime, reserveInfo.arrivalTime)
        // 座席種別
        findViewById<TextView>(R.id.seatType).text = reserveInfo.seatType
        
        // 号車座席番号
        val seatNumberMessage = getString(R.string.common_seat_number_message, reserveInfo.vehicleNumber, reserveInfo.seatNumber, reserveInfo.seatAlphabet)
        // The resource string receives the vehicle number, seat number and seat letter in that
        // order.
        findViewById<TextView>(R.id.common_seat_number_message).text = seatNumberMessage

        // 画面のリサイズ処理を実行
        val displayTrainNameTextView = findViewById<TextView>(R.id.display_train_name)
        // Resizing needs the measured width, which is only known after layout, so the work is
        // deferred to a global layout callback.
        val vto: ViewTreeObserver = displayTrainNameTextView.getViewTreeObserver()
        vto.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            // The callback can fire several times. It does nothing until width and height are both
            // above zero, then removes itself, so the resize runs once.
            override fun onGlobalLayout() {
                // viewは読み込みが終了しているか否か
                if (displayTrainNameTextView.measuredWidth > 0 && displayTrainNameTextView.measuredHeight > 0) {
                    // 画面リサイズイベントを削除
                    displayTrainNameTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    // 指定した領域内におさまるよう、テキストサイズを自動調整する。
                    ekinetUtil.textViewResize(applicationContext, findViewById<TextView>(R.id.display_train_name), defaultTextSize = defaultDisplayTrainNameSize)
                }
            }
        })

        // The !! operator throws a NullPointerException if either station name is null, which
        // would end onCreateExecute before the route text is set.
        val departureStationName = reserveInfo.departureStationName!!
        val arrivalStationName = reserveInfo.arrivalStationName!!
        // 乗車駅〜降車区間駅
        setStartAndArrivalStationArea(departureStationName, arrivalStationName)
    }

    /**
     * 乗車駅〜降車区間駅
     * @param departureStationName 出発駅名
     * @param arrivalStationName 到着駅名
     */
    private fun setStartAndArrivalStationArea(departureStationName: String, arrivalStationName: String) {
        // Only the arrow is wrapped in a font tag, so the arrow alone is gray while both station
        // names keep the view's own color.
        val stationAreaText = "${departureStationName} <font color=\'#888888\'>→</font> ${arrivalStationName}"
        // Android N and later use HtmlCompat with legacy mode; older versions fall back to the
        // single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.station_area).text = HtmlCompat.fromHtml(stationAreaText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            findViewById<TextView>(R.id.station_area).text = Html.fromHtml(stationAreaText)
        }

        // 2行に収まるようテキストサイズを調整
        ekinetUtil.textViewResizeLines(this.applicationContext, findViewById<TextView>(R.id.station_area), 2)
    }

    /**
     * 列車・予約詳細
     * @param reserveInfo 完了画面レスポンス情報
     */
    private fun confirmBookingDetails(reserveInfo: ReservationConfirmResponseBean) {
        // 乗車日時用(yyyy/MM/dd形式)
        val date: Date = dateUtil.toParseYMD("${reserveInfo.year!!.toString()}/${String.format("%02d", reserveInfo.month!!)}/${String.format("%02d", reserveInfo.day!!)}")

        // The date is parsed once when the listener is set, not on each click. For example, month
        // 3 and day 7 are zero-padded into yyyy/03/07 before parsing.
        findViewById<Button>(R.id.confirm_booking_detail).setOnClickListener(object: CustomOnClickListener(this@CompleteTicketLessActivity) {
            override fun onClickExecute(view: View?) {
                CustomApplication.instance.clearLoginExclusive()
                // 同画面で使用する情報をセット
                CustomApplication.instance.temporaryHold.bookingDetailsTicketLessBean.departureDatetime = date
                // Both the parsed date and the booking number are written into the shared bean
                // before the details screen starts, because that screen reads them from there.
                CustomApplication.instance.temporaryHold.bookingDetailsTicketLessBean.bookNumber = reserveInfo.bookNumber!!
                startActivityNoAnim(this@CompleteTicketLessActivity, BookingDetailsTicketLessActivity::class.java)
            }
        })
    }

    /**
     * カレンダー登録を開く確認ダイアログ表示を設定
     * @param reserveInfo 完了画面レスポンス情報
     */
    private fun setOpenAddCalenderDialog(reserveInfo: ReservationConfirmResponseBean) {
        findViewById<ConstraintLayout>(R.id.calender_frame).setOnClickListener(object: CustomOnClickListener(this@CompleteTicketLessActivity) {
            // 確認ダイアログ表示
            override fun onClickExecute(view: View?) {
                // The dialog is built at click time from the reserveInfo captured when the
                // listener was set.
                openAddCalenderDialog(reserveInfo)
            }
        })
    }

    /**
     * カレンダー登録確認ダイアログ
     * @param reserveInfo 完了画面レスポンス情報
     */
    fun openAddCalenderDialog(reserveInfo: ReservationConfirmResponseBean){
        // 各種情報取得
        val month: Int = reserveInfo.month!!
        // Each !! here throws before any dialog appears if that field is null.
        val day: Int = reserveInfo.day!!
        val week: String = reserveInfo.week!!

        val departureTime: String = reserveInfo.departureTime!!
        val arrivalTime: String = reserveInfo.arrivalTime!!
        val departureStationName: String = reserveInfo.departureStationName!!
        val arrivalStationName: String = reserveInfo.arrivalStationName!!

        // カレンダー登録確認ダイアログ
        val dialog = CustomDialog(this)
        val calenderRegistTitle = getString(R.string.common_add_calendar_dialog)
        // The arguments follow the order of the placeholders in the format string: month, day,
        // weekday, departure time, arrival time, departure station, arrival station.
        val calenderRegistMessage = getString(R.string.common_add_calendar_detail,
            month,
            day,
            week,
            departureTime,
            arrivalTime,
            departureStationName,
            arrivalStationName)
        val positiveButton = getString(R.string.common_confirm_dialog_submit)
        // The positive-button handler below reads reserveInfo again from temporaryHold, shadowing
        // the parameter. The calendar entry therefore uses whatever bean is held when the button
        // is pressed.
        val negativeButton = getString(R.string.common_confirm_dialog_cancel)

        // ダイアログ表示
        dialog.create(calenderRegistTitle, calenderRegistMessage, positiveButton, negativeButton).setPositiveOnClick { _: View? ->
            // 「登録する」クリックしたらカレンダーへ登録
            val reserveInfo = CustomApplication.instance.temporaryHold.completeInfoBean.reserveInfo
            // カレンダー登録実行
            addCalender(reserveInfo)
        }.show()
    }

    /**
     * カレンダー登録
     * @param reserveInfo 完了画面レスポンス情報
     */
    private fun addCalender(reserveInfo: ReservationConfirmResponseBean) {
        // カレンダーに登録
        val title = reserveInfo.displayTrainName!!
        // Unlike the dialog text, the event title is the train's display name.
        val departureStationName = reserveInfo.departureStationName!!
        val arrivalStationName = reserveInfo.arrivalStationName!!
        
        // 年月日(yyyy/MM/dd形式)
        val date: String = reserveInfo.year!!.toString() + "/" + String.format("%02d", reserveInfo.month!!) + "/" + String.format("%02d", reserveInfo.day!!)
        // 開始時間
        val departureTime = reserveInfo.departureTime!!
        // 終了時間
        val arrivalTime = reserveInfo.arrivalTime!!

        // The date is passed as a yyyy/MM/dd string with zero-padded month and day. The departure
        // and arrival times become the event's start and end.
        if (!addCalendarEvent(title, departureStationName, arrivalStationName, date ,departureTime ,arrivalTime)) {
            // 端末のカレンダーアプリにアクセスできない場合のエラーダイアログ表示
            openErrorDialog("JS7012")
        }
    }

    /**
     * エラーダイアログ表示
     * @param msgId JSメッセージを判別するためのID
     */
    override fun openErrorDialog(msgId: String) {
        // The message text is looked up by its client message ID rather than taken from a string
        // resource.
        val errMessage = messageUtil.getClientMessage(msgId)

        val errDialog = CustomDialog(this)
        val positiveButton = getString(R.string.common_confirm_dialog_submit)

        // The looked-up message is passed as the dialog's first argument with an empty second
        // string, and the dialog has only a confirm button.
        errDialog.create(errMessage, "", positiveButton).show()
        return
    }

    /**
     * 画面IDを返す
     * @return 画面ID
     */
    override fun getScreenId(): String {
        // The same ID appears in the name of the favorite-registered message resource used by
        // displayAddedFavorite.
        return "SPAFJ105"
    }
}
