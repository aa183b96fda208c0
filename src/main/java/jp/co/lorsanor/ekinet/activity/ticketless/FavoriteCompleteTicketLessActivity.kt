/*
 * Shows the result of buying seats in one batch from a saved favourite. Every method reads the
 * shared favoriteCompleteTicketLessBean from CustomApplication.instance.temporaryHold.
 * onCreateExecute sets the layout, fills the numbered rows in settingField, then wires the
 * calendar rows and the navigation buttons. A calendar row saves its index in seatInfoIndex and
 * opens a confirm dialog, whose positive button calls addCalender, which reads that saved index.
 * Each of the three navigation buttons calls deleteAllSessionInfo before it starts the next
 * screen.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.bean.view.SearchRouteTicketLessBean
import jp.co.lorsanor.ekinet.bean.web.MultiSeatPurchaseResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.MessageUtil

/**
 * 一括購入完了
 */
class FavoriteCompleteTicketLessActivity : BaseActivity() {

    override fun getScreenId(): String {
        return "SPAFJ113"
    }

    // カレンダーのインデックス
    private var seatInfoIndex: Int = 0

    /** EkiNetUtil */
    private val ekiNetUtil = EkiNetUtil()

    /** DateUtil */
    private val dateUtil = DateUtil()

    /** MessageUtil */
    private val messageUtil = MessageUtil()

    /**
     * 画面作成処理
     *
     * @param savedInstanceState savedInstanceState
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        // 画面表示
        setContentView(R.layout.activity_favorite_complete_ticket_less)

        // 各項目設定
        settingField()

        // イベント設定
        setCalendarEvent()

        // イベント設定
        setEvent()
    }

    /**
     * イベント設定
     */
    private fun setEvent() {
        // かんたん予約「空席」ボタン
        val quickSettingBtn = findViewById<ImageView>(R.id.rectangle_two_image_view)
        // Clears the session, copies the favourite route into a fresh search bean for the earliest
        // unpurchased date, and opens the search screen.
        quickSettingBtn.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                // かんたん予約画面に遷移
                goToSearchRouteTicketLess()
            }
        })
        // 「予約一覧へ」ボタン
        val confirmBookingDetail = findViewById<Button>(R.id.confirm_booking_detail)
        // Session info is cleared here and in the TOP handler below, so leaving through either
        // button drops the same shared state.
        confirmBookingDetail.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                // 全セッション情報の削除
                ekiNetUtil.deleteAllSessionInfo()
                // 予約一覧に遷移
                startActivityNoAnim(applicationContext, BookingListTicketLessActivity::class.java)

            }
        })
        // 「TOPに戻る」ボタン
        val commonHomeBackButton = findViewById<Button>(R.id.common_home_back_button)
        commonHomeBackButton.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                // 全セッション情報の削除
                ekiNetUtil.deleteAllSessionInfo()
                // TOP画面へ遷移
                startActivityNoAnim(applicationContext, TopTicketLessActivity::class.java)
            }
        })

    }

    /**
     * カレンダーアイコン押下イベントリスナーを設定する
     */
    private fun setCalendarEvent() {
        // Rows booking_conten1 to booking_conten5 pass indexes 0 to 4. These are positions in the
        // full seatInfoList, which match the sCounter - 1 numbering in settingField, where
        // purchased and unpurchased entries are counted alike.
        val calendarBtn1 = findViewById<ConstraintLayout>(R.id.booking_conten1)
        calendarBtn1.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                openAddCalenderDialog(0)
            }
        })
        val calendarBtn2 = findViewById<ConstraintLayout>(R.id.booking_conten2)
        calendarBtn2.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                openAddCalenderDialog(1)
            }
        })
        val calendarBtn3 = findViewById<ConstraintLayout>(R.id.booking_conten3)
        calendarBtn3.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                openAddCalenderDialog(2)
            }
        })
        val calendarBtn4 = findViewById<ConstraintLayout>(R.id.booking_conten4)
        calendarBtn4.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                openAddCalenderDialog(3)
            }
        })
        val calendarBtn5 = findViewById<ConstraintLayout>(R.id.booking_conten5)
        calendarBtn5.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(v: View?) {
                openAddCalenderDialog(4)
            }
        })
    }

    /**
     * カレンダー追加ダイアログを開く
     *
     * @param clickCheckNum 座席情報リストのインデックス
     */
    private fun openAddCalenderDialog(clickCheckNum: Int) {
        // 一括購入お気に入りオプション情報を取得する
        val favoriteCompleteTicketLessBean = CustomApplication.instance
                .temporaryHold.favoriteCompleteTicketLessBean

        // カレンダー追加ボタンのindexを保存
        seatInfoIndex = clickCheckNum

        // メッセージ引数
        val seatInfo = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.seatInfoList?.get(clickCheckNum)
        // With a null seatInfoList, seatInfo is null, so month, day and week stay null but are
        // still passed into the message. If the list is shorter than clickCheckNum + 1, the get
        // call above throws IndexOutOfBoundsException.
        val month = seatInfo?.month
        val day = seatInfo?.day
        val week = seatInfo?.week
        val departureTime = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.departureTime
        val arrivalTime = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.arrivalTime
        val departureStationName = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.departureStationName
        val arrivalStationName = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.arrivalStationName

        // カスタムダイアログ作成
        val customDialog = CustomDialog(this)
        // メッセージ
        val title = getString(R.string
                .favorite_purchase_completed_spafj113_add_calendar_dialog)
        // The arguments go in the order month, day, week, departure time, arrival time, departure
        // station, arrival station, and must match the placeholder order of
        // common_add_calendar_detail.
        val message = getString(R.string.common_add_calendar_detail, month, day,
                week, departureTime, arrivalTime, departureStationName,
                arrivalStationName)
        // 「追加」ボタン
        val positiveButton = getString(R.string.common_confirm_dialog_submit)
        // キャンセルボタン
        val cancelButton = getString(R.string.common_confirm_dialog_cancel)

        // The positive handler passes no index. addCalender reads seatInfoIndex, which was set
        // earlier in this method, so the row that last opened a dialog decides which date is
        // added.
        val dialog = customDialog.create(title, message, positiveButton,
                cancelButton)
        dialog.setPositiveOnClick { addCalender() }.show()
    }

    /**
     * カレンダーに追加
     */
    private fun addCalender() {
        // 一括購入お気に入りオプション情報を取得する
        val favoriteCompleteTicketLessBean = CustomApplication.instance
                .temporaryHold.favoriteCompleteTicketLessBean

        // 列車情報リスト
        val seatInfo = favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean
                .seatInfoList?.get(seatInfoIndex)

        // 列車番号
        val trainNo = favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean
                .displayTrainName!!
        // 出発駅名称
        val departureStationName = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.departureStationName!!
        // 到着駅名称
        val arrivalStationName = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.arrivalStationName!!
        // 年
        val year = seatInfo?.year
        // 月
        val month = String.format("%02d", seatInfo?.month!!)
        // 日
        val day = String.format("%02d", seatInfo!!.day!!)
        // 乗車日
        val date = "$year/$month/$day"
        // 出発時刻
        val departureTime = favoriteCompleteTicketLessBean
                .multiSeatPurchaseResponseBean.departureTime!!
        // 到着時刻
        val arrivalTime = favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean
                .arrivalTime!!

        // カレンダーにイベント追加
        val addCalendarEvent = addCalendarEvent(trainNo, departureStationName, arrivalStationName,
                date, departureTime, arrivalTime)
        // addCalendarEvent returns false when adding fails, and then the client message JS7012 is
        // shown. The date is the unpadded year, then month and day padded with %02d, joined by
        // slashes, so month 3 and day 5 become 03 and 05. Train name, stations, times, month and
        // day are forced non-null with !!, so a missing value throws before this check.
        if (!addCalendarEvent) {
            openErrorDialog("JS7012")
        }
    }

    /**
     * 各項目設定
     */
    private fun settingField() {
        // 一括購入お気に入りオプション情報を取得する
        val favoriteCompleteTicketLessBean = CustomApplication.instance
                .temporaryHold.favoriteCompleteTicketLessBean
        // 列車情報リスト
        val seatInfoList = favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean
                .seatInfoList!!

        // 購入済み件数・未購入件数
        var successPurchaseCounter = 0
        // These counts feed the done_count text and the heading that reports unbought dates.
        var unPurchaseCounter = 0
        // for用Counter
        var sCounter = 1
        // sCounter starts at 1 and grows for every entry, so the nth entry always uses the rows
        // with suffix n. A purchased entry fills booking_item n, and an unpurchased one fills
        // date_item n with the false_ prefixed ids. Each entry needs a matching row in the layout:
        // getIdentifier returns 0 for an unknown name, findViewById then returns null, and the
        // setVisibility call throws.
        for (seatInfo in seatInfoList) {
            // 購入済みの場合
            if (seatInfo.isPurchase!!) {
                // isPurchase is forced with !!, so an entry with a null flag throws here.
                val view = findViewById<LinearLayout>(resources
                        .getIdentifier("booking_item$sCounter", "id", packageName))
                view.setVisibility(View.VISIBLE)
                val dateId = "date$sCounter"
                val weekId = "week$sCounter"
                // Month and day are not padded here, so month 3, day 5 shows as 3/5, and the week
                // text is wrapped in parentheses.
                val dateText = String.format("%s/%s", seatInfo.month, seatInfo.day)
                val weekText = String.format("(%s)", seatInfo.week)
                val dateView = findViewById<TextView>(resources
                        .getIdentifier(dateId, "id", packageName))
                val weekView = findViewById<TextView>(resources
                        .getIdentifier(weekId, "id", packageName))
                dateView?.text = dateText
                weekView?.text = weekText
                val bookNumber = findViewById<TextView>(resources
                        .getIdentifier("book_number$sCounter", "id", packageName))
                // The booking number is shown only for purchased entries. Unpurchased rows have no
                // number field.
                bookNumber?.text = seatInfo.bookNumber.toString()
                successPurchaseCounter++
            } else {
                val view = findViewById<LinearLayout>(resources
                        .getIdentifier("date_item$sCounter", "id", packageName))
                view.setVisibility(View.VISIBLE)
                // The same date and week formatting is used, but it writes to the false_ prefixed
                // text views inside date_item n.
                val dateId = "false_date$sCounter"
                val weekId = "false_week$sCounter"
                val dateText = String.format("%s/%s", seatInfo.month, seatInfo.day)
                val weekText = String.format("(%s)", seatInfo.week)
                val dateView = findViewById<TextView>(resources
                        .getIdentifier(dateId, "id", packageName))
                val weekView = findViewById<TextView>(resources
                        .getIdentifier(weekId, "id", packageName))
                dateView?.text = dateText
                weekView?.text = weekText
                unPurchaseCounter++
            }
            // The counter grows whether or not the entry was bought, so row numbers follow list
            // positions and not purchase status.
            sCounter++
        }

        // 予約確定数
        findViewById<TextView>(R.id.done_count).text = successPurchaseCounter.toString()

        // 全て購入した場合はガイドラインは非表示
        if (unPurchaseCounter == 0) {
            // With five entries of which three were bought, done_count shows 3 and the heading is
            // formatted with 2. When nothing is left unbought, the whole complete_info_frame is
            // hidden instead.
            findViewById<ConstraintLayout>(R.id.complete_info_frame).setVisibility(View.GONE)
        } else {
            // タイトル
            findViewById<TextView>(R.id.add_favorite_title)
                    .setText(resources.getString(R.string
                            .favorite_purchase_completed_spafj113_could_not_buy,
                            unPurchaseCounter))
        }
    }

    /**
     * かんたん予約画面に遷移
     */
    private fun goToSearchRouteTicketLess() {
        // 一括購入お気に入りオプション情報を取得する
        val favoriteCompleteTicketLessBean = CustomApplication.instance
                .temporaryHold.favoriteCompleteTicketLessBean
        // 全セッション情報の削除
        ekiNetUtil.deleteAllSessionInfo()
        // お気に入りの列車情報を設定
        val searchRouteTicketLessBean = SearchRouteTicketLessBean()
        // グループ名
        searchRouteTicketLessBean.groupName = favoriteCompleteTicketLessBean.favoriteInfo
                .groupName
        // カテゴリ名
        searchRouteTicketLessBean.categoryName = favoriteCompleteTicketLessBean.favoriteInfo
                .categoryName
        // 出発駅名称
        searchRouteTicketLessBean.departureStationName = favoriteCompleteTicketLessBean
                .favoriteInfo.departureStationName
        // 到着駅名称
        searchRouteTicketLessBean.arrivalStationName = favoriteCompleteTicketLessBean
                .favoriteInfo.arrivalStationName
        // 出発時刻
        searchRouteTicketLessBean.departureTime = favoriteCompleteTicketLessBean.favoriteInfo
                .departureTime
        // 表示用列車番号
        searchRouteTicketLessBean.trainNameDisplayed = favoriteCompleteTicketLessBean.favoriteInfo
                .displayTrainName

        // リスト情報
        val seatInfoList = favoriteCompleteTicketLessBean.multiSeatPurchaseResponseBean
                .seatInfoList!!
        // 未購入のもの絞り込み
        val filterList = seatInfoList.filter { it.isPurchase == false }
        // 乗車日の古い順にソート
        val sortList = filterList.sortedWith(compareBy(MultiSeatPurchaseResponseBean.SeatInfo::year,
                MultiSeatPurchaseResponseBean.SeatInfo::month, MultiSeatPurchaseResponseBean.SeatInfo::day))

        // 乗車日の古い情報
        val seatInfo = sortList.first()
        // Only entries whose isPurchase is exactly false are kept, so null flags drop out. They
        // are sorted by year, then month, then day, and first() throws NoSuchElementException when
        // no unpurchased entry is left. The %04d/%02d/%02d pattern turns month 3, day 5 into a
        // string ending in /03/05 before toParseYMD parses it.
        val departureDateStr = String.format("%04d/%02d/%02d", seatInfo.year, seatInfo.month, seatInfo.day)

        // 乗車日
        searchRouteTicketLessBean.departureDate = dateUtil.toParseYMD(departureDateStr)

        // The favourite bean is fetched before deleteAllSessionInfo runs, and its group, category,
        // stations, departure time and display train name are copied into the new bean. That bean
        // is stored in temporaryHold before SearchRouteTicketLessActivity is started.
        CustomApplication.instance.temporaryHold.searchRouteTicketLessBean = searchRouteTicketLessBean

        // 列車を選択画面に遷移
        startActivityNoAnim(applicationContext, SearchRouteTicketLessActivity::class.java)
    }

    /**
     * エラーダイアログを開く
     *
     * @param msgId メッセージID
     */
    private fun openErrorDialog(msgId: String) {
        // 電文エラーダイアログを表示する
        val errorMessage = messageUtil.getClientMessage(msgId)
        // 「OK」ボタン
        val submit = getString(R.string.common_confirm_dialog_submit)
        // 確認ダイアログ
        CustomDialog(this).create(errorMessage, "", submit).show()
    }
}
