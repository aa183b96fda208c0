/*
 * Shows one booked ticket: a RelativeLayout that inflates ticket_item into itself and offers
 * setters that fill its TextViews with boarding date, departure and arrival stations and times,
 * train name and seat data. Every setter finds its views by ID, so the inflation each constructor
 * runs through init must come before any call. Station setters write the name at once, then
 * register a one-shot global layout listener that waits for a measured size before
 * adjustStationNameSize reformats the name through EkiNetUtil. Seat data arrives either as a ready
 * seat type string or as two codes converted by EkiNetUtil.createSeatType.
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

class BookingContent : RelativeLayout {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Passing this with attachToRoot true makes the inflated views children of this layout, which
     * is what lets the setters call findViewById on this directly.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.ticket_item, this, true)
    }

    /**
     * Single helper instance reused for station name splitting, text resizing and seat type
     * building.
     */
    private val ekiNetUtil = EkiNetUtil()

    /**
     * 乗車日・出発時刻をセット
     */
    fun setupGetOnTrainInfo(year: String, month: String, day: String, departureTime: String) {
        (findViewById<View>(R.id.year) as TextView).text = year
        (findViewById<View>(R.id.month) as TextView).text = month
        (findViewById<View>(R.id.day) as TextView).text = day

        (findViewById<View>(R.id.departureTimeCenter) as TextView).text = departureTime
    }

    /**
     * 乗車駅をセット
     */
    fun setupFromStationInfo(stationName: String, dateOfDeparture: String) {
        (findViewById<View>(R.id.departureTrainName) as TextView).text = stationName
        // ローカル変数上書きの禁止がないため、変数スコープを明らかにしておく
        val view = this@BookingContent.findViewById<View>(R.id.departureTrainName) as TextView
        // 画面描画完成後に実行されるリスナーを指定
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // Layout passes that end with a zero width or height leave the listener
                    // registered, so the adjustment waits for a pass where the TextView actually
                    // has a size.
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        // リスナを削除
                        view.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )

                        // Uses the stationName captured when the setter ran; a view's findViewById
                        // returns the view itself when the ID matches, so this is the same
                        // TextView.
                        this@BookingContent.adjustStationNameSize(
                            stationName,
                            view.findViewById<View>(R.id.departureTrainName) as TextView
                        )
                    }
                }
            })

        (findViewById<View>(R.id.departureTime) as TextView).text = dateOfDeparture
    }

    /**
     * 降車駅をセット
     */
    fun setupToStationInfo(stationName: String, dateOfDeparture: String) {
        (findViewById<View>(R.id.arrivalTrainName) as TextView).text = stationName
        // ローカル変数上書きの禁止がないため、変数スコープを明らかにしておく
        val view = this@BookingContent.findViewById<View>(R.id.arrivalTrainName) as TextView
        // 画面描画完成後に実行されるリスナーを指定
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // Same wait-for-size guard as for the departure station: the listener is
                    // removed only after a nonzero measurement.
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        // リスナを削除
                        view.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )

                        this@BookingContent.adjustStationNameSize(
                            stationName,
                            view.findViewById<View>(R.id.arrivalTrainName) as TextView
                        )
                    }
                }
            })

        (findViewById<View>(R.id.arrivalTime) as TextView).text = dateOfDeparture
    }

    /**
     * Tries the two-line split first with size 15 for the first line and 12 for the second; only
     * when splitStationName returns false is the whole name resized to 20 with
     * textViewResizeWithSP.
     */
    private fun adjustStationNameSize(stationName: String, textView: TextView) {
        val setFlg = ekiNetUtil.splitStationName(
            stationName,
            textView,
            FIRST_LINE_STATION_NAME_TEXT_SIZE,
            SECOND_LINE_STATION_NAME_TEXT_SIZE
        )

        if (!setFlg) {
            ekiNetUtil.textViewResizeWithSP(context, textView, DISPLAY_STATION_NAME_TEXT_SIZE)
        }
    }
    /**
     * 列車名をセット
     */
    fun setupTrainInfo(displayTrain: String) {
        // Train name and seat fields live inside the ticket_item_bottom container, so they are
        // looked up from it rather than from this.
        val bottom = this.findViewById<View>(R.id.ticket_item_bottom)
        (bottom.findViewById<View>(R.id.displayTrainName) as TextView).text = displayTrain

        val textView = bottom.findViewById<View>(R.id.displayTrainName) as TextView
        // Hands the helper a line count of 2 for the train name.
        ekiNetUtil.textViewResizeLines(context, textView, 2)
    }

    /**
     * 座席情報をセット
     */
    fun setupSheetsInfo(
        trainVehicleNo: String?,
        seatRowNo: String?,
        seatColumn: String?,
        trainSeatType: String
    ) {
        // Null arguments go straight to setText, which leaves that field empty.
        val bottom = this.findViewById<View>(R.id.ticket_item_bottom)
        (bottom.findViewById<View>(R.id.vehicleNo) as TextView).text = trainVehicleNo
        (bottom.findViewById<View>(R.id.seatNumber) as TextView).text = seatRowNo
        (bottom.findViewById<View>(R.id.seatAlphabet) as TextView).text = seatColumn
        (bottom.findViewById<View>(R.id.seatType) as TextView).text = trainSeatType
    }

    /**
     * 座席情報をセット
     */
    fun setupSheetsInfo(
        trainVehicleNo: String?,
        seatRowNo: String?,
        seatColumn: String?,
        equipmentType: Int?,
        nonSmoking: Int?
    ) {
        // Both codes must be non-null: the !! operators throw NullPointerException here, before
        // any field of the view is changed.
        val seatType = ekiNetUtil.createSeatType(equipmentType!!, nonSmoking!!)

        val bottom = this.findViewById<View>(R.id.ticket_item_bottom)
        (bottom.findViewById<View>(R.id.vehicleNo) as TextView).text = trainVehicleNo
        (bottom.findViewById<View>(R.id.seatNumber) as TextView).text = seatRowNo
        (bottom.findViewById<View>(R.id.seatAlphabet) as TextView).text = seatColumn
        (bottom.findViewById<View>(R.id.seatType) as TextView).text = seatType
    }

    /**
     * Station name sizes handed to EkiNetUtil; the _16SP values sit beside the ones
     * adjustStationNameSize reads.
     */
    companion object {
        // 駅名テキストサイズ指定
        const val FIRST_LINE_STATION_NAME_TEXT_SIZE = 15 // 1行目
        const val SECOND_LINE_STATION_NAME_TEXT_SIZE = 12 // 2行目
        const val DISPLAY_STATION_NAME_TEXT_SIZE = 20 // 1 or No break

        // 駅名テキストサイズ指定（スケーラブルピクセル(1/160 inch)表記）
        const val FIRST_LINE_STATION_NAME_TEXT_SIZE_16SP = 16 // 1行目
        const val SECOND_LINE_STATION_NAME_TEXT_SIZE_14SP = 14 // 2行目
        const val DISPLAY_STATION_NAME_TEXT_SIZE_16SP = 16 // 1 or No break
    }
}
