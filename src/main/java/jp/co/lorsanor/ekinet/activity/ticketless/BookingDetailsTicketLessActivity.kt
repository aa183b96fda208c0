/*
 * Shows the details of one ticketless booking, using a presenter to fetch the data and this
 * activity as its view. onCreateExecute reads the departure datetime, the book number and the user
 * id from CustomApplication's temporaryHold and passes them to presenter.initDisplay. The
 * presenter answers through setBookingDetails, which stores the bean back into temporaryHold and
 * then fills the views, wires the back button, sets up the two links and sets up the calendar
 * entry, in that order. The ticket status decides most of what is shown: the status label, gray
 * frames, refund and price rows, the cancel button and whether a calendar event can be added. The
 * calendar dialogs re-read the bean from temporaryHold, so setBookingDetails must have stored it
 * before any calendar action runs.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.res.ResourcesCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.BookingDetailsTicketLessView
import jp.co.lorsanor.ekinet.bean.web.TLPurchaseInformationDetailsResponseBean
import jp.co.lorsanor.ekinet.custom.BookingContent
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.BookingDetailsTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const.TicketingStatus
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.MessageUtil
import java.util.regex.Pattern

/**
 * 予約詳細(ﾁｹｯﾄﾚｽ)画面
 */
class BookingDetailsTicketLessActivity : BaseActivity(), BookingDetailsTicketLessView {

    /**
     * Constants shared by the dialog and formatting code below.
     */
    companion object {
        /**
         * Message id given to MessageUtil.getClientMessage when adding the calendar event fails;
         * the resulting text becomes the error dialog's title.
         */
        const val MSG_ID_JS7012 = "JS7012"// カレンダー登録失敗時のメッセージID
        /**
         * Zero-pads month and day to two digits and prints the year as is, so month 3 and day 5
         * come out as 03 and 05; used both for the departure check and for the calendar event.
         */
        const val DATE_FORMAT = "%d/%02d/%02d"// 日付フォーマット（yyyy/MM/dd）
        /**
         * Groups digits with the default locale's separator, so 12000 prints as 12,000 in a locale
         * that uses commas.
         */
        const val PRICE_FORMAT = "%,d"// お金フォーマット
    }

    /**
     * Screen id handed to BaseActivity for this screen.
     */
    override fun getScreenId(): String {
        return "SPAFJ121"
    }

    // プレゼンター
    private val presenter = BookingDetailsTicketLessPresenter(this)
    // EKinetユーティリティ
    private val ekiNetUtil = EkiNetUtil()
    // メッセージユーティリティ
    private val messageUtil = MessageUtil()

    /**
     * onCreate時処理
     *
     * @param savedInstanceState 状態
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun onCreateExecute(savedInstanceState: Bundle?) {

        // 画面のレイアウトを設定する
        setContentView(R.layout.activity_booking_details_ticket_less)

        // ヘッダー設定
        val headerTitle =
                getString(R.string.booking_details_ticket_less_spafj121_book_number_title)
        // The header title is the booking-number string resource; the click handler for the
        // header's back image is attached later in setBackButton, once details have arrived.
        setWhiteHeader(headerTitle, true)

        // フッター設定
        setFooter()

        // 予約詳細情報取得
        val departureDatetime =
                CustomApplication.instance.temporaryHold.bookingDetailsTicketLessBean.departureDatetime
        // Departure datetime and book number come from the bean that the previous screen left in
        // temporaryHold; they become the presenter's lookup keys.
        val bookNumber =
                CustomApplication.instance.temporaryHold.bookingDetailsTicketLessBean.bookNumber
        // The user id is read from the same shared holder.
        val userIdObj = CustomApplication.instance.temporaryHold.userId
        // The !! throws NullPointerException when no user id is held, so this screen cannot load
        // without one.
        val userId = userIdObj!!
        // 画面表示処理
        presenter.initDisplay(userId, departureDatetime, bookNumber)

    }

    /**
     * 予約詳細情報セット処理
     *
     * @param bookingDetails 予約詳細情報
     */
    override fun setBookingDetails(bookingDetails: TLPurchaseInformationDetailsResponseBean) {


        // 一時保留に予約詳細情報を設定する
        CustomApplication.instance.temporaryHold.bookingDetails = bookingDetails

        // 画面表示項目設定
        setDisplayMember(bookingDetails)

        // イベント設定
        setEvent()

        // リンク設定
        setLink()

        // カレンダー設定
        setCalender(bookingDetails.ticketStatus!!, bookingDetails)
    }

    /**
     * 画面表示項目設定処理
     *
     * @param bookingDetails 予約詳細情報
     */
    @SuppressLint("SetTextI18n")
    private fun setDisplayMember(bookingDetails: TLPurchaseInformationDetailsResponseBean) {

        // 予約番号
        findViewById<TextView>(R.id.book_number).text = bookingDetails.bookNumber

        // Status label chain: ISSUED keeps the layout's default colors, each other known status
        // sets its own label with white text on the not-ticketing background, and any unrecognized
        // value hides the whole status frame. The !! throws if ticketStatus is null.
        if (bookingDetails.ticketStatus!! == TicketingStatus.ISSUED.value) {

            // 発券済の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_issued)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.PAYBACK.value) {

            // 払戻済の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_refunded)
            // White text is needed because the not-ticketing drawable replaces the frame's default
            // background.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            // The same drawable is used for every non-issued status, so only the label text tells
            // them apart.
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGE_CANCELED.value) {

            // 変更取消済の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_change_canceled)
            // Change-canceled is styled the same way as refunded; later blocks also dash out its
            // prices and card.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGED_PAYBACK.value) {

            // 変更後払戻済の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_change_refunded)
            // Changed-then-refunded is the only status that later shows refund person counts.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGE_PAYBACK_NOT_ESTABLISH.value) {

            // 変更払戻不成立の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_change_not_refunded)
            // This status and the plain not-refunded status below also make the contact message
            // visible at the end of this method.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.PAYBACK_NOT_ESTABLISH.value) {

            // 払戻不成立の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_not_refunded)
            // Same styling as the other non-issued statuses.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else if (bookingDetails.ticketStatus!! == TicketingStatus.CANCELED.value) {

            // 全部取消済の場合
            findViewById<TextView>(R.id.ticket_status).text =
                    getString(R.string.common_ticket_status_canceled)
            // Fully canceled is also counted by isPayback, and its prices and card are later
            // replaced by dashes.
            findViewById<TextView>(R.id.ticket_status).setTextColor(Color.WHITE)
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)

        } else {

            // 上記以外の場合は、ステータス部分は非表示
            findViewById<ConstraintLayout>(R.id.ticket_status_frame).visibility = View.GONE

        }

        // The !! calls throw if the station name or time is missing, which stops the whole
        // display.
        findViewById<BookingContent>(R.id.booking_contents)
                .setupFromStationInfo(bookingDetails.departureStationName!!, bookingDetails.departureTime!!)
        findViewById<BookingContent>(R.id.booking_contents)
                .setupToStationInfo(bookingDetails.arrivalStationName!!, bookingDetails.arrivalTime!!)
        // year, month and day are nullable Ints, so a null one is shown as the text "null" by
        // toString.
        findViewById<BookingContent>(R.id.booking_contents).setupGetOnTrainInfo(
                bookingDetails.year.toString(),
                bookingDetails.month.toString(),
                bookingDetails.day.toString(),
                bookingDetails.departureTime!!
        )
        // The train name must be present or the !! throws.
        findViewById<BookingContent>(R.id.booking_contents).setupTrainInfo(
                bookingDetails.displayTrainName!!
        )
        // Only the first seat entry fills the main ticket. The seat type is shared by every seat
        // row. With no seat entry the seat is left blank.
        if (bookingDetails.seatMapInfo.orEmpty().isNotEmpty()) {
            // seatMapInfo entry 0 fills the main ticket; entries 1 and up are shown in the extra
            // rows filled by the when block below.
            findViewById<BookingContent>(R.id.booking_contents).setupSheetsInfo(
                    bookingDetails.seatMapInfo.orEmpty()[0].vehicleNo.toString(),
                    bookingDetails.seatMapInfo.orEmpty()[0].seatNumber.toString(),
                    bookingDetails.seatMapInfo.orEmpty()[0].seatAlphabet.toString(),
                    bookingDetails.seatType!!
            )
        }

        // Any status other than ISSUED turns the main ticket gray: outer frame, detail layout,
        // bottom strip and center line; the extra rows are grayed separately in setupTicketBottom.
        if (bookingDetails.ticketStatus!! != TicketingStatus.ISSUED.value) {

            // 発券済以外の場合、グレーにする
            findViewById<ConstraintLayout>(R.id.ticketItem).background =
                    getDrawable(R.drawable.ticket_frame_white_tinged_with_gray)
            findViewById<ConstraintLayout>(R.id.ticket_detail_layout).background =
                    getDrawable(R.drawable.ticket_frame_white_tinged_with_gray)
            // The bottom strip and center line sit inside BookingContent, so they are looked up
            // through it.
            findViewById<BookingContent>(R.id.booking_contents).findViewById<View>(R.id.ticket_item_bottom).background =
                    getDrawable(R.drawable.ticket_frame_bottom_white_tinged_with_gray)
            // getColor(Int) on the activity needs API 23 or later.
            findViewById<BookingContent>(R.id.booking_contents).findViewById<ConstraintLayout>(R.id.centerLine)
                    .setBackgroundColor(this.getColor(R.color.lightGray))
        }

        // Shows one extra ticket row per seat entry after the first: row ticketN takes index N-1,
        // so a size of 3 fills ticket3 with index 2 and ticket2 with index 1. Sizes 0 and 1 match
        // no branch and fill no row. A size above 14 takes the first branch, which fills rows up
        // to ticket14, so entries past index 13 are not shown.
        when (bookingDetails.seatMapInfo.orEmpty().size) {

            in 14..Int.MAX_VALUE -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket14_item), findViewById(R.id.ticket14), bookingDetails, 13)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket13_item), findViewById(R.id.ticket13), bookingDetails, 12)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket12_item), findViewById(R.id.ticket12), bookingDetails, 11)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket11_item), findViewById(R.id.ticket11), bookingDetails, 10)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket10_item), findViewById(R.id.ticket10), bookingDetails, 9)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Thirteen entries: rows ticket13 down to ticket2, indexes 12 to 1.
            13 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket13_item), findViewById(R.id.ticket13), bookingDetails, 12)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket12_item), findViewById(R.id.ticket12), bookingDetails, 11)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket11_item), findViewById(R.id.ticket11), bookingDetails, 10)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket10_item), findViewById(R.id.ticket10), bookingDetails, 9)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Each branch repeats the one above it minus its top row; the calls do not depend on
            // each other, so their order has no effect.
            12 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket12_item), findViewById(R.id.ticket12), bookingDetails, 11)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket11_item), findViewById(R.id.ticket11), bookingDetails, 10)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket10_item), findViewById(R.id.ticket10), bookingDetails, 9)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Eleven entries: rows ticket11 down to ticket2.
            11 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket11_item), findViewById(R.id.ticket11), bookingDetails, 10)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket10_item), findViewById(R.id.ticket10), bookingDetails, 9)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Ten entries: rows ticket10 down to ticket2.
            10 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket10_item), findViewById(R.id.ticket10), bookingDetails, 9)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Nine entries: rows ticket9 down to ticket2.
            9 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket9_item), findViewById(R.id.ticket9), bookingDetails, 8)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Eight entries: rows ticket8 down to ticket2.
            8 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket8_item), findViewById(R.id.ticket8), bookingDetails, 7)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Seven entries: rows ticket7 down to ticket2.
            7 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket7_item), findViewById(R.id.ticket7), bookingDetails, 6)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Six entries: rows ticket6 down to ticket2.
            6 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket6_item), findViewById(R.id.ticket6), bookingDetails, 5)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Five entries: rows ticket5 down to ticket2.
            5 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket5_item), findViewById(R.id.ticket5), bookingDetails, 4)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Four entries: rows ticket4 down to ticket2.
            4 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket4_item), findViewById(R.id.ticket4), bookingDetails, 3)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Three entries: rows ticket3 and ticket2.
            3 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket3_item), findViewById(R.id.ticket3), bookingDetails, 2)
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

            // Two entries: only ticket2 is filled, from index 1.
            2 -> {
                // 座席表情報
                setupTicketBottom(findViewById(R.id.ticket2_item), findViewById(R.id.ticket2), bookingDetails, 1)

            }

        }

        // The adult count is shown only when it is neither null nor 0; otherwise its whole frame
        // is hidden, label included.
        if (bookingDetails.adultPersonNumber.isNotNullOrZero()) {
            // toString on the non-null, non-zero count, for example 2 becomes "2".
            findViewById<TextView>(R.id.adult_person_number).text =
                    bookingDetails.adultPersonNumber.toString()
        } else {
            // Hidden with GONE, so the frame takes no space.
            findViewById<ConstraintLayout>(R.id.adult_person_number_frame).visibility = View.GONE
        }

        // The child count follows the same rule as the adult count.
        if (bookingDetails.childPersonNumber.isNotNullOrZero()) {
            // Filled only when the count is non-null and non-zero.
            findViewById<TextView>(R.id.child_person_number).text =
                    bookingDetails.childPersonNumber.toString()
        } else {
            // Hidden with GONE when the count is null or 0.
            findViewById<ConstraintLayout>(R.id.child_person_number_frame).visibility = View.GONE
        }

        // With exactly one seat entry and ISSUED status, the child frame is hidden even when the
        // child count above was non-zero, because this check runs after that one.
        if (bookingDetails.seatMapInfo.orEmpty().size == 1 && bookingDetails.ticketStatus == TicketingStatus.ISSUED.value) {
            // Setting GONE again is harmless when the frame is already hidden.
            findViewById<ConstraintLayout>(R.id.child_person_number_frame).visibility = View.GONE
        }

        // 合計
        findViewById<TextView>(R.id.total_price).text =
                String.format(PRICE_FORMAT, bookingDetails.totalPrice)

        // 小計
        findViewById<TextView>(R.id.subtotal_price).text =
                String.format(PRICE_FORMAT, bookingDetails.subtotal!![0].price)

        // 払戻の場合は払戻額・払戻料金を設定し、変更取消ボタンを非表示
        if (isPayback(bookingDetails)) {

            // Inside the payback branch, every status except CHANGE_CANCELED gets a refund amount;
            // for CHANGE_CANCELED the refund frames are hidden further down anyway. The subtotal
            // line above uses subtotal!![0], which throws when subtotal is null or empty.
            if (bookingDetails.ticketStatus!! != TicketingStatus.CHANGE_CANCELED.value) {

                // The second subtotal entry, when present, is the refund amount; with only one
                // entry the refund shows 0.
                if (bookingDetails.subtotal!!.size >= 2) {

                    // SubTotal[1]を払戻額に表示する
                    findViewById<TextView>(R.id.refund_amount).text =
                            String.format(PRICE_FORMAT, bookingDetails.subtotal!![1].price)

                } else {
                    // Formats 0 with the same pattern, so the row reads 0 and is not left blank.
                    findViewById<TextView>(R.id.refund_amount).text =
                            String.format(PRICE_FORMAT, 0)
                }
            }

            // The refund fee comes from refundPrice for every payback status.
            findViewById<TextView>(R.id.refund_price_section).text =
                    String.format(PRICE_FORMAT, bookingDetails.refundPrice)
            // Bookings that are already paid back or canceled get no change/cancel button.
            findViewById<ConstraintLayout>(R.id.cancel_frame).visibility = View.GONE

        } else {
            // Non-payback bookings show no refund amount and no refund fee rows.
            findViewById<ConstraintLayout>(R.id.refund_amount_frame).visibility = View.GONE
            // The fee row is hidden together with the amount row.
            findViewById<ConstraintLayout>(R.id.refund_fee_section_frame).visibility = View.GONE

            //ターミナル処理日付
            val terminalDate = DateUtil().getTerminalDate()

            //出発日時
            val bookingDetailsDeparture = DateUtil().toParseYMDhms(
                    String.format(DATE_FORMAT, bookingDetails.year, bookingDetails.month, bookingDetails.day) +
                            " " +
                            bookingDetails.departureTime +
                            ":00"
            )

            // 出発日時を過ぎている場合、変更取消ボタンを表示しない
            if (terminalDate.after(bookingDetailsDeparture))
                // The departure string is built as DATE_FORMAT plus a space, departureTime and
                // ":00", so a departureTime of "09:30" ends in "09:30:00"; once the terminal date
                // is past that moment the change/cancel button is hidden.
                findViewById<ConstraintLayout>(R.id.cancel_frame).visibility = View.GONE

        }

        // カード情報を設定する。全部取消または変更取消の場合はカード情報を非表示にする
        if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGE_CANCELED.value ||
                bookingDetails.ticketStatus!! == TicketingStatus.CANCELED.value) {

            // This block runs after the payback branch, so its dashes and hidden rows override the
            // prices and refund rows set above for CHANGE_CANCELED and CANCELED.
            findViewById<ConstraintLayout>(R.id.refund_person_number_frame).visibility = View.GONE
            // A full-width dash replaces the subtotal that was formatted earlier.
            findViewById<TextView>(R.id.subtotal_price).text = "－"
            // Hidden again in case the payback branch had filled it.
            findViewById<ConstraintLayout>(R.id.refund_amount_frame).visibility = View.GONE
            // The refund fee row set in the payback branch is hidden too.
            findViewById<ConstraintLayout>(R.id.refund_fee_section_frame).visibility = View.GONE
            // The card number is not shown for these two statuses.
            findViewById<TextView>(R.id.card_number).text = "－"
            // INVISIBLE, not GONE, so the card class still takes its space and the card row keeps
            // its layout.
            findViewById<TextView>(R.id.card_class).visibility = View.INVISIBLE
            // The total also becomes a dash.
            findViewById<TextView>(R.id.total_price).text = "－"

        } else {
            // All other statuses show the card number and card class straight from the bean.
            findViewById<TextView>(R.id.card_number).text = bookingDetails.cardNumber
            // Assigned as is, so a null class leaves the view empty.
            findViewById<TextView>(R.id.card_class).text = bookingDetails.cardClass
        }



        // 変更払戻の場合は変更後払い戻し枚数を設定する
        if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGED_PAYBACK.value) {

            // Refund counts are shown only for CHANGED_PAYBACK, and each uses the same non-null,
            // non-zero rule as the passenger counts.
            if (bookingDetails.refundAdultNumber.isNotNullOrZero()) {
                // Adult refund count shown as its plain number.
                findViewById<TextView>(R.id.refund_adult_person_number).text =
                        bookingDetails.refundAdultNumber.toString()
            } else {
                // A null or 0 adult refund count hides its row only, not the whole refund section.
                findViewById<ConstraintLayout>(R.id.refund_adult_person_number_frame).visibility = View.GONE
            }

            // Child refund count follows the same rule.
            if (bookingDetails.refundChildNumber.isNotNullOrZero()) {
                // Child refund count shown as its plain number.
                findViewById<TextView>(R.id.refund_child_person_number).text =
                        bookingDetails.refundChildNumber.toString()
            } else {
                // A null or 0 child refund count hides just its row.
                findViewById<ConstraintLayout>(R.id.refund_child_person_number_frame).visibility = View.GONE
            }

        } else {

            // 変更後払戻以外の場合は払戻枚数を非表示
            findViewById<ConstraintLayout>(R.id.refund_person_number_frame).visibility = View.GONE

        }

        // 変更払戻不成立、または払戻不成立の場合はお客様お問い合わせ窓口へ
        // お問い合わせください
        if (bookingDetails.ticketStatus!! == TicketingStatus.CHANGE_PAYBACK_NOT_ESTABLISH.value ||
                bookingDetails.ticketStatus!! == TicketingStatus.PAYBACK_NOT_ESTABLISH.value) {
            // The contact message is made visible only here, for the two not-established statuses.
            findViewById<TextView>(R.id.contact_information_message).visibility = View.VISIBLE
        }

    }

    /**
     * イベント設定処理
     */
    private fun setEvent() {
        // バックボタン
        setBackButton()
    }

    /**
     * リンク設定処理
     */
    private fun setLink() {
        // チケットレスお知らせのリンク設定
        setTicketLessNoteLink()
        // えきねっとWebサイト（払戻）リンク設定
        setEknetWebSiteLink()
    }

    /**
     * カレンダー設定処理
     *
     * @param ticketStatus チケットステータス
     * @param bookingDetails 予約詳細情報
     */
    private fun setCalender(ticketStatus: Int?, bookingDetails: TLPurchaseInformationDetailsResponseBean) {

        // Only ISSUED bookings get a calendar entry; every other status hides the calendar frame
        // and attaches no click listener.
        if (ticketStatus != TicketingStatus.ISSUED.value) {
            // GONE removes the frame from the layout.
            findViewById<ConstraintLayout>(R.id.calender_frame).visibility = View.GONE
            // Returns early so no click listener is attached.
            return
        }
        // カレンダーイベント登録ダイアログ表示処理
        openRegistCalenderDialog(bookingDetails)

    }

    /**
     * バックボタン押下時処理
     */
    private fun setBackButton() {

        // The back image lives inside the included header, so it is found through the header view.
        val headerLayout = findViewById<View>(R.id.header)
        // The click handler goes through CustomOnClickListener, the same wrapper used for the
        // calendar and back-key paths.
        headerLayout.findViewById<ImageView>(R.id.header_back_image_view)
                .setOnClickListener(object : CustomOnClickListener(this) {
                    // Runs the same navigation as the hardware back key in onKeyDown.
                    override fun onClickExecute(view: View?) {
                        // Returns to the booking list screen.
                        backToBookingListTicketLess()
                    }
                })
    }

    /**
     * 履歴情報一覧表示処理
     */
    override fun backToBookingListTicketLess() {
        // 履歴情報一覧画面に遷移する
        startActivityBack(this, BookingListTicketLessActivity::class.java)
    }

    /**
     * チケットレスお知らせのリンク設定
     */
    override fun setTicketLessNoteLink() {

        // The link target comes from the system-info value for this key, not from a resource.
        val url = ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.TicketLessInfoURL")
        // The pattern is built from a string resource, and convertAnchorLinkByFilter turns the
        // matching text in the view into a link to the URL.
        val pattern = Pattern.compile(getString(R.string.common_ticket_less_notes_link))
        // The notes text view whose matching text becomes the link.
        val ticketLessNotesLink = findViewById<TextView>(R.id.ticket_less_notes_link)
        // The false flag here and the true flag in setEknetWebSiteLink are the only differences
        // between the two link calls.
        convertAnchorLinkByFilter(url, pattern, ticketLessNotesLink, false)
        // Gray link color for the notes link.
        findViewById<TextView>(R.id.ticket_less_notes_link).setLinkTextColor(getColor(R.color.gray))
    }

    /**
     * えきねっとWebサイト（払戻）リンク設定
     */
    override fun setEknetWebSiteLink() {
        // Refund link URL from its own system-info key.
        val url = ekiNetUtil.getSystemInfos("SPAP.J.TicketLess.RefundURL")
        // Pattern built from a different string resource than the notes link.
        val pattern = Pattern.compile(getString(R.string.common_eknet_web_site_link))
        // The refund explanation view that receives the link.
        val refundLink = findViewById<TextView>(R.id.explain2_cancel_link)
        // Called with true, unlike the notes link.
        convertAnchorLinkByFilter(url, pattern, refundLink, true)
        // The refund link is colored with the green button color instead of gray.
        findViewById<TextView>(R.id.explain2_cancel_link)
                .setLinkTextColor(getColor(R.color.btn_bgc_green_normal))
    }

    /**
     * カレンダーイベント登録ダイアログ表示処理
     *
     * @param bookingDetails 予約詳細情報
     */
    override fun openRegistCalenderDialog(bookingDetails: TLPurchaseInformationDetailsResponseBean) {

        // Each tap on the calendar frame opens a new confirm dialog; nothing is written to the
        // calendar until OK is pressed.
        findViewById<ConstraintLayout>(R.id.calender_frame).setOnClickListener(object : CustomOnClickListener(this) {
            // The bean captured here is used only for the dialog text.
            override fun onClickExecute(view: View?) {
                // カレンダー登録ダイアログを表示する
                openAddCalenderDialog(bookingDetails)
            }
        })

    }

    /**
     * 登録ダイアログ表示
     *
     * @param bookingDetails 予約詳細情報
     */
    private fun openAddCalenderDialog(bookingDetails: TLPurchaseInformationDetailsResponseBean) {
        //予約日
        val month = bookingDetails.month!!
        // The !! calls throw if any date, time or station field is missing, before the dialog is
        // built.
        val day = bookingDetails.day!!
        // week is passed to the dialog detail string as a format argument, as it stands.
        val week = bookingDetails.week!!

        //開始時刻
        val beginTime = bookingDetails.departureTime!!

        //終了時刻
        val finishTime = bookingDetails.arrivalTime!!

        //DepartureStationName 出発駅名
        val departureStationName= bookingDetails.departureStationName!!

        //FinishStationName 着駅名
        val finishStationName = bookingDetails.arrivalStationName!!

        // The detail text fills the common_add_calendar_detail resource with month, day, week,
        // both times and both stations, in that order. On OK the bean is re-read from
        // temporaryHold, the same object stored in setBookingDetails, rather than the one passed
        // in.
        val customDialog = CustomDialog(this)
        // Title, detail, OK label and cancel label are passed in that order.
        customDialog.create(
            getString(R.string.common_add_calendar_dialog),
            getString(R.string.common_add_calendar_detail,
                month, day, week,
                beginTime, finishTime,
                departureStationName,finishStationName
            ),
            getString(R.string.common_confirm_dialog_submit),
            getString(R.string.common_confirm_dialog_cancel)
        )
            .setPositiveOnClick {
                // OKの場合
                // 同期カレンダーへの登録処理
                addCalender(CustomApplication.instance.temporaryHold.bookingDetails!!)
            }.show()
    }

    /**
     * 同期カレンダーへ登録処理
     *
     * @param bookingDetails 予約詳細情報
     */
    override fun addCalender(bookingDetails: TLPurchaseInformationDetailsResponseBean) {

        // successFlag 処理結果
        val successFlag = addCalendarEvent(
                        bookingDetails.displayTrainName ?: "",
                        bookingDetails.departureStationName!!,
                        bookingDetails.arrivalStationName!!,
                        String.format(DATE_FORMAT,
                                bookingDetails.year!!,
                                bookingDetails.month!!,
                                bookingDetails.day!!
                        ),
                        bookingDetails.departureTime!!,
                        bookingDetails.arrivalTime!!
                )

        // addCalendarEvent returns false on failure; a null train name was passed as an empty
        // string, while the other fields throw if null.
        if (!successFlag) {

            // 同期カレンダーへの登録処理失敗
            // メッセージ表示
            // curMsgId メッセージID
            val curMsgId = MSG_ID_JS7012
            // The failure message is resolved from MSG_ID_JS7012.
            openErrorDialog(curMsgId)
        }
    }

    /**
     * エラーダイアログ表示処理
     *
     * @param msgId メッセージID
     */
    private fun openErrorDialog(msgId: String) {
        // message エラーメッセージ
        val message = messageUtil.getClientMessage(msgId)
        // errorDialog エラーダイアログ
        val errorDialog = CustomDialog(this)
        // The dialog shows the message with an empty detail and a single OK button. Pressing OK
        // calls addCalender again, so a failed retry opens another error dialog.
        errorDialog.create(
                message,
                "",
                getString(R.string.common_confirm_dialog_submit)
        ).setPositiveOnClick {
            // OKの場合、同期カレンダーへの登録処理を再実行する
            addCalender(CustomApplication.instance.temporaryHold.bookingDetails!!)
        }.show()
    }

    /**
     * onKeyDown時処理
     *
     * @param keyCode ハードウエアキーの物理ボタン情報
     * @param event 状態
     * @return 処理結果
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // 戻るボタン押下時は履歴情報一覧画面に戻る
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key builds a listener and calls onClick(null) directly, so it goes through
            // the same wrapper as the header back button.
            object : CustomOnClickListener(this) {
                override fun onClickExecute(view: View?) {
                    // Navigates back to the booking list.
                    backToBookingListTicketLess()
                }
            }.onClick(null)
        }
        // The key is still passed on to the base class, whose result is returned for every key
        // code.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 座席表情報
     *
     * @param ticketFrame 座席表情報
     * @param ticketItemBottom 座席表情報
     * @param bookingDetails 予約情報
     * @param index  座席表情報index
     */
    private fun setupTicketBottom(
            ticketFrame: View,
            ticketItemBottom: View,
            bookingDetails: TLPurchaseInformationDetailsResponseBean,
            index: Int
    ) {

        // Rows are made visible only here, so a row that is not filled keeps its layout
        // visibility.
        ticketFrame.visibility = View.VISIBLE
        // The bottom part is made visible together with the row frame.
        ticketItemBottom.visibility = View.VISIBLE

        // Every extra row repeats the booking's train name.
        ticketItemBottom.findViewById<TextView>(R.id.displayTrainName).text =
                bookingDetails.displayTrainName
        // Every extra row repeats the booking's seat type.
        ticketItemBottom.findViewById<TextView>(R.id.seatType).text =
                bookingDetails.seatType
        // The callers keep index below the list size. A null field shows as "null" through the
        // string template.
        ticketItemBottom.findViewById<TextView>(R.id.vehicleNo).text = "${
        bookingDetails.seatMapInfo.orEmpty()[index].vehicleNo
        }"
        // Seat number of this entry, converted the same way.
        ticketItemBottom.findViewById<TextView>(R.id.seatNumber).text = "${
        bookingDetails.seatMapInfo.orEmpty()[index].seatNumber
        }"
        // Seat letter of this entry, converted the same way.
        ticketItemBottom.findViewById<TextView>(R.id.seatAlphabet).text = "${
        bookingDetails.seatMapInfo.orEmpty()[index].seatAlphabet
        }"

        // A non-issued booking turns each extra row's bottom gray, matching the main ticket.
        if (bookingDetails.ticketStatus!! != TicketingStatus.ISSUED.value) {

            // 発券済以外の場合、グレーにする
            ticketItemBottom.background =
                    getDrawable(R.drawable.ticket_frame_bottom_white_tinged_with_gray)
        }

    }

    /**
     * 枚数確認
     *
     * @receiver 枚数
     * @return Boolean 枚数がnullでも0でもない場合true
     */
    private fun Int?.isNotNullOrZero(): Boolean {
        // Null and 0 count as having nothing to show.
        if (this == null || this == 0) {
            // Returning false makes callers hide the matching frame.
            return false
        }
        // Any other value, negative numbers included, counts as present.
        return true
    }

    /**
     * 払戻確認
     *
     * @param bookingDetails 予約情報
     * @return Boolean 結果
     */
    private fun isPayback(bookingDetails: TLPurchaseInformationDetailsResponseBean): Boolean {
        // True for PAYBACK, CHANGE_CANCELED, CHANGED_PAYBACK and CANCELED; the two not-established
        // statuses and ISSUED count as not paid back.
        if (bookingDetails.ticketStatus!! == TicketingStatus.PAYBACK.value ||
                bookingDetails.ticketStatus!! == TicketingStatus.CHANGE_CANCELED.value ||
                bookingDetails.ticketStatus!! == TicketingStatus.CHANGED_PAYBACK.value ||
                bookingDetails.ticketStatus!! == TicketingStatus.CANCELED.value) {
            // Callers then show the refund rows and hide the cancel button.
            return true
        }
        // Every other status takes the non-payback path.
        return false
    }
}
