package jp.co.lorsanor.ekinet.activity.ticketless.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.text.HtmlCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.BookingDetailsTicketLessActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.BookingListTicketLessView
import jp.co.lorsanor.ekinet.bean.view.BookingDetailsTicketLessBean
import jp.co.lorsanor.ekinet.bean.view.BookingListPrintBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.custom.CustomOnScrollListener
import jp.co.lorsanor.ekinet.presenter.ticketless.BookingListTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * Base class for booking list tabs.
 */
abstract class AbstractBookingListTabFragment : Fragment() {

    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bookingListPresenter: BookingListTicketLessPresenter

    /**
     * Application utility class.
     */
    private val ekinetUtil = EkiNetUtil()

    /**
     * Base text size of train name label (scaled by display density).
     */
    val DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE = 11f
    /**
     * Default value of train name label text size.
     */
    val defaultDisplayTrainNameSize = DISPLAY_DISPLAY_TRAIN_NAME_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    /**
     * Base text size of station name label (scaled by display density).
     */
    val DISPLAY_STATION_AREA_TEXT_SIZE = 14f
    /**
     * Default value of station name label (departure station, arrival station) text size.
     */
    val defaultStationAreaSize = DISPLAY_STATION_AREA_TEXT_SIZE * CustomApplication.instance.resources.displayMetrics.density

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The hosting activity must implement BookingListTicketLessView, or this cast throws
        // ClassCastException.
        val bookingListView = activity as BookingListTicketLessView
        bookingListPresenter = BookingListTicketLessPresenter(bookingListView)
        return inflater.inflate(R.layout.booking_list_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get tab view in order to configure reservation list
        val bookingList = view.findViewById<ListView>(R.id.booking_list)
        // The hosting activity must also be a BaseActivity, because clicks and scrolls are routed
        // through it.
        val baseActivity = activity as BaseActivity
        // Generate Adapter for booking list
        val bookingListAdapter = BookingListAdapter(context!!, R.layout.booking_list_month_item, printDataList)
        bookingList.adapter = bookingListAdapter
        bookingList.onItemClickListener = object : CustomOnClickListener(baseActivity) {
            override fun onItemClickExecute(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val clickedItem = bookingListAdapter.getItem(position)
                // Month header rows are not clickable. A null item throws here.
                if (clickedItem!!.headerFlg) {
                    return
                }
                val detailsBean = BookingDetailsTicketLessBean()
                // Month and day are zero-padded to two digits, so month 3 and day 5 become
                // "/03/05". A seconds field of ":00" is appended, so departureTime must hold only
                // hours and minutes.
                detailsBean.departureDatetime = DateUtil().toParseYMDhms(String.format("%d/%02d/%02d ",
                        clickedItem.year, clickedItem.month, clickedItem.day) + clickedItem.departureTime + ":00")
                // A booking row without a book number throws here.
                detailsBean.bookNumber = clickedItem.bookNumber!!

                // Save reservation detail info in temporary field
                CustomApplication.instance.temporaryHold.bookingDetailsTicketLessBean = detailsBean
                baseActivity.startActivityForward(baseActivity, BookingDetailsTicketLessActivity::class.java)

            }
        }
        bookingList.setOnScrollListener(object : CustomOnScrollListener(baseActivity, true) {
            override fun onBottomScroll(view: AbsListView?) {
                // Get next data and add to current adapter
                LogUtil.debug("bottom scroll event call")
                // Each time the list reaches the bottom, the subclass is asked to load more and
                // append it to this adapter.
                getNextDataList(bookingListAdapter)
            }
        })
    }

    /**
     * Function to set ticket display info.
     * @param convertView View for put ticket info
     * @param bookingInfo Print-able info of ticket data
     */
    private fun setDisplayInfo(bookingInfo: BookingListPrintBean, convertView: View): View {

        // Set and display departure date
        val departureDate = convertView.findViewById<TextView>(R.id.departure_date)
        departureDate.text = String.format(resources.getString(R.string.common_format_md_week), bookingInfo.month, bookingInfo.day, bookingInfo.week)

        // Set and display schedule of departure time and arrival time
        val departureTimeSchedule = convertView.findViewById<TextView>(R.id.departure_time)
        departureTimeSchedule.text = String.format(getString(R.string.common_format_mmss), bookingInfo.departureTime, bookingInfo.arrivalTime)

        // Set and display train name
        val displayTrainName = convertView.findViewById<TextView>(R.id.display_train_name)
        displayTrainName.text = bookingInfo.displayTrainName

        // Set and display station area (Departure station and arrival station)
        val stationArea = convertView.findViewById<TextView>(R.id.station_area)
        // A null station name throws. The arrow between the two names is drawn in grey through a
        // font tag.
        val html = bookingInfo.departureStationName!! + " <font color='#888888'>\u2192</font> " + bookingInfo.arrivalStationName!!
        // On N and later HtmlCompat parses with legacy mode. Older versions use the
        // single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stationArea.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            stationArea.text = Html.fromHtml(html)
        }

        // Resize text size if needed
        displayTrainName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (displayTrainName.measuredWidth > 0 && displayTrainName.measuredHeight > 0) {
                    // The listener removes itself only once the view has a non-zero width and
                    // height. Until then it waits for the next layout pass, and after that the
                    // resize runs once per row.
                    displayTrainName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The default size is the base size times display density. For example, 11 at
                    // a density of 2.0 gives 22.
                    ekinetUtil.textViewResize(displayTrainName.context, displayTrainName, defaultTextSize = defaultDisplayTrainNameSize)
                }
            }
        })

        // Resize text size if needed
        stationArea.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (stationArea.measuredWidth > 0 && stationArea.measuredHeight > 0) {
                    stationArea.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    ekinetUtil.textViewResize(stationArea.context, stationArea, defaultTextSize = defaultStationAreaSize)
                }
            }
        })

        // Set and display sheet map info
        if (bookingInfo.seatMapInfo != null) {
            val sheetMapInfo = convertView.findViewById<TextView>(R.id.sheet_map_info)
            sheetMapInfo.text = String.format(
                    resources.getString(R.string.common_seat_number_message),
                    bookingInfo.seatMapInfo!!.vehicleNo ?: "",
                    bookingInfo.seatMapInfo!!.seatNumber ?: "",
                    bookingInfo.seatMapInfo!!.seatAlphabet ?: ""
            )
        }

        // Set and display booking number
        val bookNumber = convertView.findViewById<TextView>(R.id.reserve_number)
        bookNumber.text = bookingInfo.bookNumber

        // Set and display booking number icon
        val ticketIcon = convertView.findViewById<ImageView>(R.id.ticket_icon_view)
        // Only a count of exactly 1 shows the single-ticket icon. Every other count, including 0,
        // shows the multi icon.
        val iconIdOfIndividualTicket = if (bookingInfo.reserveNumber == 1)
            R.drawable.ic_card_single //if one ticket
        else
            R.drawable.ic_card_multi  //otherwise

        ticketIcon.setImageResource(iconIdOfIndividualTicket)

        // Set and display number of tickets
        val totalTicketNumber = convertView.findViewById<TextView>(R.id.booking_list_number)
        totalTicketNumber.text = bookingInfo.reserveNumber.toString()

        // Set and display ticket status
        val ticketStatusTextView = convertView.findViewById<TextView>(R.id.ticket_status)
        val ticketStatusInt = bookingInfo.ticketStatus
        // Any status value not listed here yields an empty label.
        val ticketStatus: CharSequence = when (ticketStatusInt) {
            Const.TicketingStatus.ISSUED.value -> resources.getString(R.string.common_ticket_status_issued)
            Const.TicketingStatus.PAYBACK.value -> resources.getString(R.string.common_ticket_status_refunded)
            Const.TicketingStatus.CHANGE_CANCELED.value -> resources.getString(R.string.common_ticket_status_change_canceled)
            Const.TicketingStatus.CHANGED_PAYBACK.value -> resources.getString(R.string.common_ticket_status_change_refunded)
            Const.TicketingStatus.CHANGE_PAYBACK_NOT_ESTABLISH.value -> resources.getString(R.string.common_ticket_status_change_not_refunded)
            Const.TicketingStatus.PAYBACK_NOT_ESTABLISH.value -> resources.getString(R.string.common_ticket_status_not_refunded)
            Const.TicketingStatus.CANCELED.value -> resources.getString(R.string.common_ticket_status_canceled)
            else -> ""
        }

        ticketStatusTextView.text = ticketStatus

        // Glay out reserve info
        if (bookingInfo.ticketStatus != Const.TicketingStatus.ISSUED.value) {
            setGlayOutTicket(convertView)
        }

        return convertView
    }

    /**
     * Function to glay out reserve info.
     */
    private fun setGlayOutTicket(convertView: View) {
        // Change background of ticket info box
        val rectangleConstraintLayoutView = convertView.findViewById<LinearLayout>(R.id.rectangle_constraint_layout_view)
        rectangleConstraintLayoutView.background = ResourcesCompat.getDrawable(resources, R.drawable.bookinglist_non_ticket_layout_background, null)

        // Change background of ticket status box
        val layoutTicketStatusView = convertView.findViewById<ConstraintLayout>(R.id.layout_ticket_status)
        val ticketStatusTextView = convertView.findViewById<TextView>(R.id.ticket_status)
        // This check depends on ticket_status having been filled in by setDisplayInfo first, so
        // this must run after that text is set. An unknown status leaves the text empty, and the
        // status box turns INVISIBLE, which keeps its space in the row.
        if (ticketStatusTextView.text.isNotEmpty()) {
            layoutTicketStatusView.background = ResourcesCompat.getDrawable(resources, R.drawable.ticket_status_not_ticketing, null)
            layoutTicketStatusView.visibility = View.VISIBLE
        } else {
            layoutTicketStatusView.visibility = View.INVISIBLE
        }
        val ticketStatus = convertView.findViewById<TextView>(R.id.ticket_status)
        ticketStatus.setTextColor(Color.WHITE)

        // Change background of total ticket number on TICKET status
        val totalTicketNumberLayoutView = convertView.findViewById<ConstraintLayout>(R.id.multiple_constraint_layout)
        totalTicketNumberLayoutView.background = ResourcesCompat.getDrawable(resources, R.drawable.ticket_number_not_ticketing, null)
    }


    /**
     * Get next data from service.
     * For scroll event of booking list.
     * @param bookingListAdapter Adapter for booking list view
     */
    abstract fun getNextDataList (bookingListAdapter: BookingListAdapter)

    /**
     * Function to get print-able booking info.
     * The ticket list at booking list screen.
     * The smallest info store in this object.
     * @return printable list of booking information
     */
    abstract val printDataList: List<BookingListPrintBean>


    /**
     * Adapter for booking list
     */
    inner class BookingListAdapter(context: Context,
                                   viewResourceId: Int = R.layout.booking_list_month_item,
                                   bookingList : List<BookingListPrintBean>?) :
            ArrayAdapter<BookingListPrintBean>(context, viewResourceId, bookingList) {

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // convertView is ignored and every row is inflated fresh, so a greyed-out background or
        // seat text from an earlier row can never leak into a reused view.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val item = this.getItem(position)
            // Month header rows and booking rows share one list. A null item throws here, and so
            // does a null headerFlg.
            if (item?.headerFlg!!) {
                val monthHeader = inflater.inflate(R.layout.booking_list_month_item, null)
                // set month
                val departureMonth = monthHeader.findViewById<TextView>(R.id.departure_month)
                // A null month sets null text, so the header shows nothing.
                departureMonth.text = item.month?.toString()
                return monthHeader

            } else {
                // Generate list
                val reservationListView = inflater.inflate(R.layout.booking_list_item, null)

                return setDisplayInfo(item, reservationListView)
            }
        }
    }
}
