/*
 * Availability row for one train: its names and number, from and to time strings, free counts for
 * normal and green seats, and direction.
 */
package jp.co.lorsanor.ekinet.bean.web

import java.io.Serializable

class SeatInfo : Serializable {
    var trainName: String? = null
    var displayTrainName: String? = null
    var trainNumber: String? = null
    var frameKind: String? = null
    var timeStrFrom: String? = null
    var timeStrTo: String? = null
    var normalFreeCnt: Int? = null
    var greenFreeCnt: Int? = null
    var trainUpDown: String? = null
}
