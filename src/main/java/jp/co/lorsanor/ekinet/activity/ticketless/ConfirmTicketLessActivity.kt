/*
 * Shows the confirmation screen for a ticketless reservation that is held tentatively, and lets
 * the user confirm or cancel it. On creation it inflates the layout and sets the header. It then
 * turns the caution text into a link, wires the two buttons and fills in ticket, price and card
 * details from the bean held in the application's temporary hold. Both buttons hand their work to
 * the presenter. The presenter's outcome arrives back through the two view callbacks, which
 * navigate away.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.net.eki.app.R
import java.util.regex.Pattern
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.ConfirmTicketLessView
import jp.co.lorsanor.ekinet.bean.web.SubTotalBean
import jp.co.lorsanor.ekinet.bean.web.TentativeReservationResponseBean
import jp.co.lorsanor.ekinet.custom.BookingContent
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.ConfirmTicketLessPresenter
import jp.co.lorsanor.ekinet.util.EkiNetUtil

class ConfirmTicketLessActivity : BaseActivity(), ConfirmTicketLessView {
    override fun getScreenId(): String
        = "SPAFJ104"
    /**
     * The presenter is built with this activity as its view, so it can call goToCompleteTicketLess
     * and goToCancelComplete.
     */
    var presenter = ConfirmTicketLessPresenter(this)

    private val ekinetUtil: EkiNetUtil = EkiNetUtil()
    /**
     * setContentView must run first, because every later step looks up views with findViewById.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_confirm_ticket_less)
        setWhiteHeader(getString(R.string.confirm_ticket_less_spafj104_header_title), false)
        convertAnchorLink()
        setEventListener()
        setupConfirmInfo()
    }

    private fun convertAnchorLink() {
        val uri = ekinetUtil.getSystemInfos("SPAP.J.TicketLess.TicketLessInfoURL")

        val view: TextView = findViewById(R.id.confirm_caution_link)
        // The link view's current text becomes a regex, so any regex metacharacters in it count as
        // pattern syntax. The cast needs the layout to supply plain String text; styled text would
        // make it throw.
        val anchorTag: Pattern = Pattern.compile(view.text as String)
        convertAnchorLinkByFilter(uri, anchorTag, findViewById(R.id.confirm_caution_link), false)
    }


    private fun setEventListener() {
        val doneButton: Button = findViewById(R.id.done_Button)
        doneButton.setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(view: View?) {
                presenter.tryReservationConfirm()
            }
        })
        findViewById<Button>(R.id.cancel_Button).setOnClickListener(object : CustomOnClickListener(this) {
            override fun onClickExecute(view: View?) {
                // キャンセル処理
                val customDialog = CustomDialog(this@ConfirmTicketLessActivity)
                // Only the positive button is given an action here, which starts the cancellation
                // through the presenter.
                customDialog.create(getString(R.string.confirm_ticket_less_spafj104_cancel_dialog_title),
                        getString(R.string.confirm_ticket_less_spafj104_cancel_dialog_subtitle),
                        getString(R.string.common_confirm_dialog_submit),
                        getString(R.string.common_confirm_dialog_cancel)).setPositiveOnClick { presenter.cancelReservation() }.show()
            }
        })
    }

    /**
     * Called after the reservation is confirmed; moves forward to the completion screen.
     */
    override fun goToCompleteTicketLess() {
        startActivityForward(this, CompleteTicketLessActivity::class.java)
    }

    /**
     * Called after cancellation; returns to the ticketless top screen without a transition
     * animation.
     */
    override fun goToCancelComplete() {
        startActivityNoAnim(this, TopTicketLessActivity::class.java)
    }

    private fun setupConfirmInfo() {
        // The bean must already be in the shared temporary hold before this screen opens. Each
        // `!!` below throws if its field is null.
        val detailInfo: TentativeReservationResponseBean = CustomApplication.instance.temporaryHold.tentativeReservationBean
        setupTicketInfo(detailInfo)
        setupSubtotalInfo(detailInfo.totalPrice!!.toString(), detailInfo.subtotal!!)
        setupCardInfo(detailInfo)
    }

    private fun setupTicketInfo(detailInfo: TentativeReservationResponseBean) {
        val bookingContent: BookingContent = findViewById(R.id.booking_contents)
        bookingContent.setupGetOnTrainInfo(detailInfo.year!!.toString(), detailInfo.month!!.toString(), detailInfo.day!!.toString(), detailInfo.departureTime!!)
        bookingContent.setupFromStationInfo(detailInfo.departureStationName!!, detailInfo.departureTime!!)
        bookingContent.setupToStationInfo(detailInfo.arrivalStationName!!, detailInfo.arrivalTime!!)
        bookingContent.setupTrainInfo(detailInfo.displayTrainName!!)
        bookingContent.setupSheetsInfo(detailInfo.vehicleNo.toString(), detailInfo.seatRowNo.toString(), detailInfo.seatColumn, detailInfo.seatType!!)

    }

    private fun setupSubtotalInfo(totalPrice: String, subtotalInfoBean: ArrayList<SubTotalBean>) {
        // The total is turned into a String and parsed back to Int for grouped formatting, so
        // 14520 shows as "14,520" with the default locale's separator.
        findViewById<TextView>(R.id.total_price).apply { text = String.format("%,d", totalPrice.toInt()) }
        // Only the first subtotal entry is shown; an empty list throws IndexOutOfBoundsException.
        findViewById<TextView>(R.id.subtotal_price).apply { text = String.format("%,d", subtotalInfoBean[0].price!!) }

    }

    private fun setupCardInfo(detailInfo: TentativeReservationResponseBean) {
        findViewById<TextView>(R.id.credit_card_number).apply { text = detailInfo.cardNumber }
        findViewById<TextView>(R.id.card_class).apply { text = detailInfo.cardClass!! }
    }
}
