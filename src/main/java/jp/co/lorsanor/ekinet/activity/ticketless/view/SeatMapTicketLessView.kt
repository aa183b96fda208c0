/*
 * Callbacks a seat-map screen gives its presenter to draw a car's grid and set the car number. It
 * also shows a dialog from the seat-map response and moves on to confirmation.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean

interface SeatMapTicketLessView {
    fun drawingSeatMap(seatMapRow: Int, seatMapColumn: Int, vehicleNo: Int)
    /**
     * These convert a row or column index into the number the screen displays.
     */
    fun getPrintRowNumber(row: Int): Int

    fun getPrintColNumber(col: Int): Int
    fun setVehicleNumber(strVehicleNumber: String)
    fun showDialogDisplay(seatMapBean: SeatMapResponseBean)
    fun transitionConfirmTicketLess()
}
