/*
 * Renders one ticket item from the ticket_items layout, which it inflates into itself on
 * construction, and lets callers fill in the ticket number, boarding date and time, the two
 * stations, the train and the seat. Each setup method looks up its TextViews by id and writes the
 * text straight away. Station names are also resized, but only after the first layout pass that
 * gives them a real size. The two setupSheetsInfo overloads differ only in how the seat type text
 * is obtained: either passed in, or built from equipment and smoking codes.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 *  View used for displaying trip information on ticket items.
 */
class BookingContents : RelativeLayout {

    /**
     * Each BookingContents gets its own helper, used for station name splitting and resizing and
     * for building seat type text.
     */
    var ekiNetUtil = EkiNetUtil()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With attachToRoot true, the layout's children become children of this RelativeLayout,
        // which is what lets every later findViewById call find them.
        LayoutInflater.from(context).inflate(R.layout.ticket_items, this, true)
    }

    fun setupTicketNumInfo(ticketNum: String) {

        val ticketNumText = findViewById<TextView>(R.id.multi_ticket_num_text)
        ticketNumText.text = ticketNum
    }

    fun setupGetOnTrainInfo(year: String, month: String, day: String, departureTime: String) {
        val yearText = findViewById<TextView>(R.id.year)
        yearText.text = year
        val monthText = findViewById<TextView>(R.id.month)
        monthText.text = month
        val dayText = findViewById<TextView>(R.id.day)
        dayText.text = day
        val departureTimeText = findViewById<TextView>(R.id.departureTimeCenter)
        departureTimeText.text = departureTime
    }

    fun setupFromStationInfo(stationName: String, dateOfDeparture: String) {
        val departureTrainText = findViewById<TextView>(R.id.departureTrainName)
        departureTrainText.text = stationName
        // Resizing needs the view's measured size, which is zero until layout has run, so the work
        // is put off to a global layout callback.
        departureTrainText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The callback can fire several times. It acts only once both dimensions are
                // nonzero, then removes itself so the resize runs exactly once per call to this
                // method.
                if (departureTrainText.measuredWidth > 0 && departureTrainText.measuredHeight > 0) {
                    departureTrainText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val departureTrainName = departureTrainText.findViewById<TextView>(R.id.departureTrainName)
                    adjustStationNameSize(stationName, departureTrainName)
                }
            }
        })
        // This is set at once, before the deferred resize of the station name runs.
        val departureTimeText = findViewById<TextView>(R.id.departureTime)
        departureTimeText.text = dateOfDeparture
    }

    fun setupToStationInfo(stationName: String, dateOfDeparture: String) {
        val arrivalTrainText = findViewById<TextView>(R.id.arrivalTrainName)
        arrivalTrainText.text = stationName
        // Same one-shot deferred resize as for the departure station, applied to the arrival name.
        arrivalTrainText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (arrivalTrainText.measuredWidth > 0 && arrivalTrainText.measuredHeight > 0) {
                    arrivalTrainText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val arrivalTrainName = arrivalTrainText.findViewById<TextView>(R.id.arrivalTrainName)
                    adjustStationNameSize(stationName, arrivalTrainName)
                }
            }
        })
        val arrivalTimeText = findViewById<TextView>(R.id.arrivalTime)
        // The arrival view is given the value passed as dateOfDeparture, whatever time the caller
        // supplies there.
        arrivalTimeText.text = dateOfDeparture
    }


    /**
     * Resize text
     *
     * @param stationName station name text
     * @param textView    TextView
     */
    fun adjustStationNameSize(stationName: String, textView: TextView) {

        // The helper first tries to lay the name out with 15 for the first line and 12 for the
        // second. Only when it returns false is the whole name set to 20 instead.
        if (!ekiNetUtil.splitStationName(stationName, textView, FIRST_LINE_STATION_NAME_TEXT_SIZE, SECOND_LINE_STATION_NAME_TEXT_SIZE)) {
            // amend size of text
            ekiNetUtil.textViewResizeWithSP(context, textView, DISPLAY_STATION_NAME_TEXT_SIZE)
        }
    }

    /**
     * ChangeTrain information
     *
     * @param displayTrain : Train information want to show
     */
    fun setupTrainInfo(displayTrain: String) {
        // The lookup is limited to the ticket_item_bottom section, so only ids inside it are
        // found.
        val bottom = findViewById<View>(R.id.ticket_item_bottom)
        val trainName = bottom.findViewById<TextView>(R.id.displayTrainName)
        trainName.text = displayTrain
    }

    /**
     * CallAbleFunctionTrain Information
     *
     * @param trainVehicleNo : input TrainVehicleNo want to show
     * @param seatRowNo      : InputSeatNumber want to show
     * @param seatColumn     : InputSeatColumn want to show
     * @param trainSeatType  : InputSeatType want to show
     */
    fun setupSheetsInfo(trainVehicleNo: String?, seatRowNo: String?, seatColumn: String?, trainSeatType: String) {
        val bottom = findViewById<View>(R.id.ticket_item_bottom)
        val trainVehicleNoText = bottom.findViewById<TextView>(R.id.vehicleNo)
        // A null argument is allowed and leaves the TextView empty.
        trainVehicleNoText.text = trainVehicleNo

        val seatNameText = bottom.findViewById<TextView>(R.id.seatNumber)
        seatNameText.text = seatRowNo


        val seatColumnText = bottom.findViewById<TextView>(R.id.seatAlphabet)
        seatColumnText.text = seatColumn


        val seatText = bottom.findViewById<TextView>(R.id.seatType)
        seatText.text = trainSeatType
    }

    /**
     * CallAbleFunctionTrain Information
     *
     * @param trainVehicleNo : input TrainVehicleNo want to show
     * @param seatRowNo      : InputSeatNumber want to show
     * @param seatColumn     : InputSeatColumn want to show
     */
    fun setupSheetsInfo(trainVehicleNo: String?, seatRowNo: String?, seatColumn: String?, equipmentType: Int?, nonSmoking: Int?) {
        // Both codes are forced non-null, so a null in either throws before any text is changed.
        // The resulting seat type fills the same seatType view that the other overload fills with
        // a string.
        val seatType = ekiNetUtil.createSeatType(equipmentType!!, nonSmoking!!)


        val bottom = findViewById<View>(R.id.ticket_item_bottom)
        val trainVehicleNoText = bottom.findViewById<TextView>(R.id.vehicleNo)
        trainVehicleNoText.text = trainVehicleNo

        val seatNameText = bottom.findViewById<TextView>(R.id.seatNumber)
        seatNameText.text = seatRowNo


        val seatColumnText = bottom.findViewById<TextView>(R.id.seatAlphabet)
        seatColumnText.text = seatColumn


        val seatText = bottom.findViewById<TextView>(R.id.seatType)
        seatText.text = seatType
    }

    /**
     * Station name sizes are passed to the helper together with the context, which it uses for the
     * SP-based resize.
     */
    companion object {

        // text size when displaying station name : 15
        const val FIRST_LINE_STATION_NAME_TEXT_SIZE = 15
        // text size when displaying station name : 12
        const val SECOND_LINE_STATION_NAME_TEXT_SIZE = 12

        // text size when displaying station name : 20
        const val DISPLAY_STATION_NAME_TEXT_SIZE = 20
    }
}
