/*
 * Shows a seat map for one train car, lets the user pick a single seat and hands the choice to
 * SeatMapTicketLessPresenter. On creation it reads the held seat map response. A non-zero retCode
 * shows an error dialog and hides the map. Otherwise drawingSeatMap fills a GridLayout with letter
 * headers, an aisle of seat numbers and one image per seat, and free seats get click handlers.
 * Tapping a free seat opens a panel with the car, number and letter; the choice is kept in
 * selectSeatNumber, selectAlphaText and seatImageId, saved across recreation and highlighted again
 * on each redraw. Outbound maps reverse the seat numbering and the letter order, and the aisle
 * position depends on the letter count and the direction flags.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import java.util.regex.Pattern

import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.view.SeatMapTicketLessView
import jp.co.lorsanor.ekinet.bean.web.SeatMapResponseBean
import jp.co.lorsanor.ekinet.bean.web.SeatMapRowBean
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.SeatMapTicketLessPresenter
import jp.co.lorsanor.ekinet.util.Const
import jp.co.lorsanor.ekinet.util.MessageUtil

class SeatMapTicketLessActivity : BaseActivity(), SeatMapTicketLessView {

    /**
     * Position on the letter axis where the aisle of seat numbers is drawn. setBasePoint sets it
     * before any cell is drawn, and getColIndex and printFirstLine skip this position when they
     * index the letter list.
     */
    private var basePoint: Int = 0
    /**
     * View id of the seat image now shown as selected, so its image can be reset when another seat
     * is picked; 0 means none.
     */
    private var seatImageId: Int = 0
    /**
     * Loop column of the selected seat, counted from 1 along the car in drawingSeatMap; this is
     * not the displayed seat number. 0 means nothing is selected, and drawingSeatMap checks for 0
     * before highlighting a seat again.
     */
    private var selectSeatNumber = 0
    private var messageUtil = MessageUtil()
    /**
     * The presenter gets this activity as its view; the click handlers below pass seat,
     * random-seat and car-change actions to it.
     */
    internal val presenter = SeatMapTicketLessPresenter(this)

    /** 表示最大桁数 */
    private val maxRowNumber = 4

    /** 表示最大列数 */
    private val maxColNumber = 20

    /** 座席マップ座席種別(指定された情報の座席種別(画面初期表示)) */
    private var defaultEquipmentType = 1
    /**
     * Letter of the selected seat; together with selectSeatNumber it identifies the seat to
     * highlight again after a redraw or recreation.
     */
    private var selectAlphaText: String = ""

    /**
     * Order matters here. The error dialog is handled and the listeners are attached before any
     * drawing. The map is drawn only when retCode is "0", because otherwise showDialogDisplay has
     * already hidden the map area.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_seat_map_ticket_less)

        // Restores the selection saved in onSaveInstanceState, so drawingSeatMap can highlight the
        // seat again and reopen the panel.
        if (savedInstanceState != null) {
            selectSeatNumber = savedInstanceState.getInt("SelectSeatNumber")
            selectAlphaText = savedInstanceState.getString("SelectAlphaText")
        }

        val seatMapBean = CustomApplication.instance.temporaryHold.seatMapBean
        val equipmentType = CustomApplication.instance.temporaryHold.seatMapRequestBean.equipmentType
        setEquipmentType(equipmentType!!.toInt())
        initErrorDialog(seatMapBean)
        setEventListener()

        if (seatMapBean.retCode == "0") {
            val vehicleNo = seatMapBean.vehicleNumber!!
            // The number of seat records (positions along the car) is capped at 20, so 25 records
            // give 20 columns of seats; drawingSeatMap receives this as its column count.
            val col = getPrintColNumber(seatMapBean.seatRecord!!.size)
            // Seats per record (letters) are capped at 4, so 5 gives 4; the aisle adds one more
            // cell, so the letter axis then holds 5 cells.
            val row = getPrintRowNumber(seatMapBean.seatColumnCount!!)

            val title = getString(R.string.seatmap_spafj103_title)
            setWhiteHeader(title, true)
            drawingSeatMap(row, col, vehicleNo)
        }
    }

    /**
     * These keys must match the ones read in onCreateExecute.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState!!.putInt("SelectSeatNumber", selectSeatNumber)
        outState.putString("SelectAlphaText", selectAlphaText)
    }

    /**
     * The back key goes to SelectTrainTicketLessActivity, and the event is still passed to the
     * superclass afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val listener = object : CustomOnClickListener(this, false) {
                override fun onClickExecute(v: View?) {
                    this@SeatMapTicketLessActivity.startActivityBack(this@SeatMapTicketLessActivity, SelectTrainTicketLessActivity::class.java)
                }
            }
            // onClick is called directly, so the navigation runs through CustomOnClickListener's
            // own onClick handling instead of calling startActivityBack at once.
            listener.onClick(null)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Prepares the screen for a map that loaded. It shows the map area, sets the car number,
     * closes any open seat panel, shows or hides the caution text, and lets the scroll view handle
     * touches again in case showDialogDisplay blocked them. It runs on every drawingSeatMap call,
     * so changing cars always closes the panel.
     */
    private fun initDisplay(seatMapBean: SeatMapResponseBean) {
        val seatmapArea = findViewById<ConstraintLayout>(R.id.seatmap_area)
        seatmapArea.visibility = View.VISIBLE
        setVehicleNumber(seatMapBean.vehicleNumber.toString())

        var fixedConstraintLayout = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)
        if (fixedConstraintLayout.visibility == View.VISIBLE) {
            fixedConstraintLayout = findViewById(R.id.fixed_constraint_layout)
            fixedConstraintLayout.visibility = View.GONE
            val fixedConstraintLayoutShadow = findViewById<View>(R.id.fixed_constraint_layout_shadow)
            fixedConstraintLayoutShadow.visibility = View.GONE
        }

        // The caution message uses <br> for line breaks; each one becomes a newline whatever its
        // case, so "A<BR>B" shows on two lines.
        if (seatMapBean.cautionMessage != null && seatMapBean.cautionMessage!!.isNotEmpty()) {
            findViewById<TextView>(R.id.cautions_close_text).visibility = View.VISIBLE
            val note = seatMapBean.cautionMessage!!
            val pattern = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(note)
            val brNote = matcher.replaceAll("\n")
            findViewById<TextView>(R.id.cautions_close_text).text = brNote
        } else {
            findViewById<TextView>(R.id.cautions_close_text).visibility = View.GONE
        }
        // Replaces ScrollBlockTouchListener, if it was set earlier, so the scroll view handles
        // touches again.
        findViewById<ScrollView>(R.id.scroll_view)
                .setOnTouchListener(ScrollPassThroughTouchListener)
        val frameLayout = findViewById<FrameLayout>(R.id.container)
        frameLayout.isEnabled = true
    }

    private fun setEquipmentType(equipmentType: Int) {
        defaultEquipmentType = equipmentType
    }

    override fun setVehicleNumber(strVehicleNumber: String) {
        val tv = findViewById<TextView>(R.id.tv_vehicle_number)
        tv.text = strVehicleNumber
    }

    private fun initErrorDialog(seatMapBean: SeatMapResponseBean) {
        showDialogDisplay(seatMapBean)
    }

    /**
     * Error path of the view interface. For any retCode other than "0" it blocks scrolling, shows
     * a one-button dialog with the server message for msgId and errCode (empty when null), and
     * hides the panel, its shadow and the map area. For retCode "0" it does nothing.
     */
    override fun showDialogDisplay(seatMapBean: SeatMapResponseBean) {
        if (seatMapBean.retCode != "0") {
            findViewById<ScrollView>(R.id.scroll_view)
                    .setOnTouchListener(ScrollBlockTouchListener)
            val frameLayout = findViewById<FrameLayout>(R.id.container)
            frameLayout.visibility = View.VISIBLE

            val dialog = CustomDialog(this)
            val dialogMessage = messageUtil.getServerMessage(seatMapBean.msgId!!, seatMapBean.errCode ?: "")
            val submitText = getString(R.string.common_confirm_dialog_submit)
            dialog.create("", dialogMessage, submitText).show()

            var fixedConstraintLayout = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)
            fixedConstraintLayout.visibility = View.GONE
            val fixedConstraintLayoutShadow = findViewById<View>(R.id.fixed_constraint_layout_shadow)
            fixedConstraintLayoutShadow.visibility = View.GONE
            val seatMapArea = findViewById<ConstraintLayout>(R.id.seatmap_area)
            seatMapArea.visibility = View.GONE
            val containerLayout = findViewById<FrameLayout>(R.id.container)
            // The container is left visible but disabled; initDisplay enables it again when a map
            // is drawn.
            containerLayout.isEnabled = false
            setVehicleNumber(seatMapBean.vehicleNumber.toString())
        }
    }

    /**
     * Caps the number of seat letters at 4; values of 4 or less, including 0, pass through
     * unchanged.
     */
    override fun getPrintRowNumber(row: Int): Int {
        var returnValue = row

        //SeatMap座席情報の桁数が表示最大桁数を上回っているかチェック
        if (returnValue > maxRowNumber) {
            //上回っている場合は、桁数を表示最大桁数に変更
            returnValue = maxRowNumber
        }
        return returnValue
    }

    /**
     * Caps the positions along the car at 20 in the same way, so 14 stays 14 and 30 becomes 20.
     */
    override fun getPrintColNumber(col: Int): Int {
        var returnValue = col

        //SeatMap座席情報の列数が表示最大列数を上回っているかチェック
        if (returnValue > maxColNumber) {
            //上回っている場合は、表示最大列数に変更
            returnValue = maxColNumber
        }
        return returnValue
    }

    /**
     * Attaches the handlers for the fixed buttons once, from onCreateExecute. Seat images and the
     * panel's search button get their handlers in setSeatEventListener while the map is drawn.
     */
    private fun setEventListener() {
        val context = this
        findViewById<Button>(R.id.random_select_seat)
                .setOnClickListener(object : CustomOnClickListener(context, false) {
                    override fun onClickExecute(v: View?) {
                        val fixedConstraintLayout = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)
                        // With the panel closed (no seat chosen), the presenter picks a seat at
                        // once. With the panel open, a confirm dialog asks first, and only its
                        // positive button calls onClickSeat.
                        if (fixedConstraintLayout.visibility == View.GONE) {
                            presenter.onClickSeat()
                        } else {
                            val dialog = CustomDialog(this@SeatMapTicketLessActivity)
                            val title = getString(R.string.seatmap_spafj103_random_select_seat_dialog_title)
                            val submitText = getString(R.string.common_confirm_dialog_submit)
                            val message = getString(R.string.seatmap_spafj103_random_select_seat_dialog_message)
                            val cancelText = getString(R.string.seatmap_spafj103_dialog_cancel_button)
                            dialog.create(title, message, submitText, cancelText)
                                    .setPositiveOnClick { presenter.onClickSeat() }.show()
                        }
                    }
                })


        findViewById<TextView>(R.id.previous_vehicle)
                .setOnClickListener(object : CustomOnClickListener(context, false) {
                    override fun onClickExecute(v: View?) {
                        // Clears the selection first, so a seat from this car is not highlighted
                        // when the other car is drawn.
                        initMemberVariable()
                        val tv = findViewById<TextView>(R.id.tv_vehicle_number)
                        // The car number is read back from the header label. The cast needs the
                        // text to be a String, and toInt throws if the text is not numeric.
                        val strVehicleNo = tv.text as String
                        presenter.onClickPrevVehicle(strVehicleNo.toInt())
                    }
                })

        findViewById<TextView>(R.id.previous_next)
                .setOnClickListener(object : CustomOnClickListener(context, false) {
                    override fun onClickExecute(v: View?) {
                        initMemberVariable()
                        val tv = findViewById<TextView>(R.id.tv_vehicle_number)
                        val strVehicleNo = tv.text as String
                        presenter.onClickNextVehicle(strVehicleNo.toInt())
                    }
                })

        findViewById<ImageView>(R.id.header_back_image_view)
                .setOnClickListener(object : CustomOnClickListener(context, false) {
                    override fun onClickExecute(v: View?) {
                        this@SeatMapTicketLessActivity.startActivityBack(this@SeatMapTicketLessActivity, SelectTrainTicketLessActivity::class.java)
                    }
                })

    }

    /**
     * Rebuilds the whole grid from the seat map bean held in temporaryHold at call time. Both
     * loops include their upper bound: col runs 0..seatMapColumn along the car and row runs
     * 0..seatMapRow across it, giving (seatMapColumn+1)×(seatMapRow+1) cells. A cell with row
     * equal to basePoint is the aisle and shows the seat number; col 0 is the letter header; every
     * other cell is a seat.
     */
    override fun drawingSeatMap(seatMapRow: Int, seatMapColumn: Int, vehicleNo: Int) {
        val seatMapGrid = findViewById<GridLayout>(R.id.seatmap_grid)
        val seatMapBean = CustomApplication.instance.temporaryHold.seatMapBean

        // Clears both containers, so a redraw after changing cars does not stack new views on top
        // of the old ones.
        findViewById<FrameLayout>(R.id.container).removeAllViews()
        seatMapGrid.removeAllViews()

        var row: Int
        var col: Int
        var seatMapImage: ImageView
        var canvaseView: CardView
        var viewId: Int

        // initDisplay and setBasePoint must run before the loop: the loop reads basePoint, and a
        // saved selection expects the panel to be closed before it reopens it.
        initDisplay(seatMapBean)
        setBasePoint(seatMapRow, seatMapBean)
        val arrAlphabetNo = getAlphabetArray(seatMapRow, seatMapBean)

        //座席マップの設定
        col = 0
        // Example with 4 letters (basePoint 2): rows 0, 1, 3 and 4 are seats using the letters at
        // indices 0, 1, 2 and 3, and row 2 is the aisle.
        while (col <= seatMapColumn) {
            row = 0
            while (row <= seatMapRow) {
                if (row == basePoint) {
                    printCenterSeatNumberText(col, row, seatMapBean)
                } else if (col == 0) {
                    printFirstLine(col, row, arrAlphabetNo, seatMapBean)
                } else {
                    //座席の設定
                    seatMapImage = ImageView(this)
                    canvaseView = CardView(this)

                    val cardElevationSize = resources.getDimension(R.dimen.spafj103_grid_layout_card_elevation_size)
                    canvaseView.cardElevation = cardElevationSize
                    canvaseView.setCardBackgroundColor(Color.TRANSPARENT)

                    // Passing (col, row) makes the loop's col the grid row and its row the grid
                    // column, so positions along the car run downward.
                    val layoutParamter = getGridLayoutImageParamter(col, row)
                    val alphaText = arrAlphabetNo[getColIndex(row)]
                    viewId = View.generateViewId()
                    canvaseView.layoutParams = layoutParamter
                    seatMapImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    seatMapImage.id = viewId

                    //空席判定
                    val isBlank = getisBlankSeat(alphaText, col, seatMapBean)

                    if (isBlank) {
                        seatMapImage.setImageResource(R.drawable.blank_seat_btn)
                        setSeatEventListener(seatMapImage, vehicleNo, alphaText, col, seatMapBean)
                    } else {
                        //空席でない場合、座席不可の画像を設定
                        seatMapImage.setImageResource(R.drawable.reserved)
                    }

                    //選択した座席の場合
                    if (selectSeatNumber > 0 && col == selectSeatNumber && alphaText == selectAlphaText) {
                        seatMapImage.setImageResource(R.drawable.button_seat_selected)
                        setSeatEventListener(seatMapImage, vehicleNo, alphaText, col, seatMapBean)
                        panelAreaOpen(vehicleNo, col, alphaText, seatMapBean)
                        // seatImageId must take the new view id, because generateViewId gives
                        // different ids on every redraw.
                        seatImageId = viewId
                    }

                    canvaseView.addView(seatMapImage)
                    seatMapGrid.addView(canvaseView)
                }
                row++
            }
            col++
        }
    }

    /**
     * 空席判定
     * @param colNo 列
     * @param rowNo 行
     * @param seatMapBean SeatMap画面情報Bean
     * @return 空席判定結果
     */
    private fun getisBlankSeat(colNo: String, rowNo: Int, seatMapBean: SeatMapResponseBean): Boolean {
        var bean: SeatMapRowBean? = null
        var infoLength: Int
        var colLength: Int

        // Outbound maps read records from the end. With 12 records (cap 20), column 1 reads record
        // 11 and column 12 reads record 0; otherwise column n reads record n-1.
        if (seatMapBean.isOutbound!!) {
            infoLength = seatMapBean.seatRecord!!.size
            if (maxColNumber < infoLength) {
                infoLength = maxColNumber
            }
            bean = seatMapBean.seatRecord!![infoLength - rowNo]
        } else {
            bean = seatMapBean.seatRecord!![rowNo - 1]
        }

        // infoLength limits the search to the displayed letters (cap 4), and colLength keeps j
        // inside the list.
        infoLength = bean.seatInfo!!.size
        colLength = bean.seatInfo!!.size

        if (colLength > maxRowNumber) {
            infoLength = maxRowNumber
        }

        // Returns isBlankSeat of the first entry whose alphabet equals the letter.
        var j = 0
        while (j <= infoLength && j < colLength) {
            val infoAreaBean = bean.seatInfo!![j]
            val infoAlphabet = infoAreaBean.alphabet

            //座席列とブロックの列が等しい場合
            if (infoAlphabet == colNo) {
                return infoAreaBean.isBlankSeat!!
            }
            j++
        }
        // すべてのブロック列をチェックし、ブロック列が存在しない場合、ブロックも存在しない
        return false
    }

    /**
     * Called through the view interface; moves forward to the confirmation screen.
     */
    override fun transitionConfirmTicketLess() {
        this.startActivityForward(this, ConfirmTicketLessActivity::class.java)
    }

    /**
     * Layout for text cells (letters and seat numbers): a fixed square size and margins from the
     * dimens, with the grid position chosen by setSpecParamIndex.
     */
    private fun getGridLayoutParamter(rowNo: Int, colNo: Int, seatMapBean: SeatMapResponseBean): GridLayout.LayoutParams {
        val layoutParamter = GridLayout.LayoutParams()

        layoutParamter.marginEnd = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_margin_size)
        layoutParamter.bottomMargin = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_margin_size)
        layoutParamter.width = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_layout_size)
        layoutParamter.height = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_layout_size)

        setSpecParamIndex(rowNo, colNo, seatMapBean, layoutParamter)
        return layoutParamter
    }

    /**
     * For outbound maps, rows other than 0 are reversed with getTrainDownHilRowNumber. The number
     * label in each grid row then equals the number getClickRowNumber reports for seats in that
     * row. Row 0, the letter header, is never reversed.
     */
    private fun setSpecParamIndex(rowNo: Int, colNo: Int, seatMapBean: SeatMapResponseBean,
                                  params: GridLayout.LayoutParams) {
        if (!seatMapBean.isOutbound!!) {
            params.rowSpec = GridLayout.spec(rowNo)
            params.columnSpec = GridLayout.spec(colNo)
        } else {
            if (rowNo == 0) {
                params.rowSpec = GridLayout.spec(0)
                params.columnSpec = GridLayout.spec(colNo)
            } else {
                params.rowSpec = GridLayout.spec(getTrainDownHilRowNumber(rowNo, seatMapBean))
                params.columnSpec = GridLayout.spec(colNo)
            }
        }
    }

    /**
     * 逆順にした列番号を取得
     * @param col 列番
     * @param seatMapBean SeatMap画面情報Bean
     * @return 列番号
     */
    private fun getTrainDownHilRowNumber(col: Int, seatMapBean: SeatMapResponseBean): Int {
        // Example: with 12 records, col 3 gives 10. With 25 records the count is capped to 20, so
        // col 1 gives 20 and col 20 gives 1.
        val calculateLength: Int

        //列数が表示最大列数を超えているかチェックし、適切な列数を取得
        if (seatMapBean.seatRecord!!.size > maxColNumber) {
            //SeatMap情報Beanの戻り値の列数が、表示最大列数を上回っているなら、
            //ビュー表示する列数のみでの計算を行う
            val rowSize = maxColNumber - col + 1
            calculateLength = rowSize
        } else {
            //SeatMap情報Beanの戻り値の列数が、表示最大列数を下回っているなら、
            //SeatMap情報Beanの戻り値個数での計算を行う
            val rowSize = seatMapBean.seatRecord!!.size - col + 1
            calculateLength = rowSize
        }
        return calculateLength
    }

    /**
     * Layout for seat images: margins only, no fixed size, and the grid position is used as given,
     * without the outbound reversal.
     */
    private fun getGridLayoutImageParamter(rowNo: Int, colNo: Int): GridLayout.LayoutParams {
        val layoutParamter = GridLayout.LayoutParams()

        layoutParamter.marginStart = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_image_margin_size)
        layoutParamter.marginEnd = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_image_margin_size)
        layoutParamter.bottomMargin = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_image_margin_size)

        layoutParamter.rowSpec = GridLayout.spec(rowNo)
        layoutParamter.columnSpec = GridLayout.spec(colNo)

        return layoutParamter
    }

    /**
     * Builds the letter list from the first seatMapLow entries of Const.SeatAlphabet. The order is
     * ascending for non-outbound maps and descending for outbound ones, and the list is reversed
     * again when isReverseDirection is set, so outbound plus reverse gives ascending order.
     * Indexed through getColIndex, the list has exactly one entry per seat position.
     */
    private fun getAlphabetArray(seatMapLow: Int, seatMapBean: SeatMapResponseBean): List<String> {
        val alphabet = Const.SeatAlphabet.values()
        var tempList = ArrayList<String>()
        val returnList: List<String>

        if (!seatMapBean.isOutbound!!) {
            for (i in 0..seatMapLow - 1) {
                tempList.add(alphabet[i].value)
            }
        } else {
            var i = seatMapLow - 1
            while (i >= 0) {
                tempList.add(alphabet[i].value)
                i--
            }
        }

        returnList = if (seatMapBean.isReverseDirection!!) tempList.reversed() else tempList
        return returnList
    }

    /**
     * Draws one aisle cell. In the header row (rowNo 0) it adds an empty text view; other rows
     * show the loop column as the seat number, placed by setSpecParamIndex and reversed for
     * outbound maps.
     */
    private fun printCenterSeatNumberText(rowNo: Int, colNo: Int, seatMapBean: SeatMapResponseBean) {
        val seatNumberTextView: TextView = TextView(this)
        val seatMapGrid = findViewById<GridLayout>(R.id.seatmap_grid)

        val layoutParamter = getGridLayoutParamter(rowNo, colNo, seatMapBean)

        layoutParamter.marginStart = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_seat_number_width_margin_size)
        layoutParamter.marginEnd = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_seat_number_width_margin_size)
        layoutParamter.topMargin = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_seat_number_top_margin_size)

        seatNumberTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER

        seatNumberTextView.layoutParams = layoutParamter
        if (rowNo != 0) {
            seatNumberTextView.text = rowNo.toString()
            seatNumberTextView.setTextColor(Color.GRAY)
            seatNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }

        seatMapGrid.addView(seatNumberTextView)
    }

    /**
     * Draws a letter header cell in grid row 0. Positions after the aisle shift down by one, so
     * with basePoint 2, position 3 shows alphabetArray[2].
     */
    private fun printFirstLine(rowNo: Int, colNo: Int, alphabetArray: List<String>, seatMapBean: SeatMapResponseBean) {
        val seatMapGrid = findViewById<GridLayout>(R.id.seatmap_grid)
        val alphabetTextView = TextView(this)
        val layoutParamter = getGridLayoutParamter(rowNo, colNo, seatMapBean)
        layoutParamter.bottomMargin = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_first_line_bottom_margin_size)
        layoutParamter.marginStart = resources.getDimensionPixelSize(R.dimen.spafj103_grid_layout_first_line_left_margin_size)

        val col = if(colNo > basePoint) {
            (colNo.minus(1))
        } else {
            colNo
        }
        alphabetTextView.text = alphabetArray[col]
        alphabetTextView.setTextColor(Color.GRAY)
        alphabetTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        alphabetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        alphabetTextView.layoutParams = layoutParamter
        seatMapGrid.addView(alphabetTextView)
    }

    /**
     * 基準点設定
     * SeatMap座席情報Beanより、基準点を決定する
     * @param seatMapRow SeatMap座席情報Bean列数最大値
     * @param seatMapBean SeatMap座席情報Bean
     */
    private fun setBasePoint(seatMapRow: Int, seatMapBean: SeatMapResponseBean) {
        //列数が偶数の場合とそうでない場合で、基準点を設定する
        if (seatMapRow % 2 == 0) {
            // Even counts split evenly, so 4 letters put 2 seats on each side of the aisle.
            basePoint = seatMapRow / 2
        } else {
            //SeatMap座席情報Beanの戻りを元に、基準点を中央より後ろにするかどうかを判断する
            if (seatMapBean.isOutbound!! && seatMapBean.isReverseDirection!!) {
                //outboundかつ逆転の場合
                basePoint = seatMapRow / 2 + 1
            } else if (seatMapBean.isOutbound!!) {
                //outboundの場合
                basePoint = seatMapRow / 2
            } else if (seatMapBean.isReverseDirection!!) {
                //逆転パターンの場合
                basePoint = seatMapRow / 2
            } else {
                // Odd counts lean to one side: 3 letters give basePoint 2 here (two seats before
                // the aisle, one after) and 1 in the branches that use seatMapRow / 2.
                basePoint = seatMapRow / 2 + 1
            }
        }
    }

    /**
     * Maps a position on the letter axis to an index in the letter list by skipping the aisle:
     * with basePoint 2, positions 0, 1, 3 and 4 map to 0, 1, 2 and 3.
     */
    private fun getColIndex(colNo: Int): Int {
        val index = if (colNo > basePoint) {
            colNo.minus(1)
        } else {
            colNo
        }
        return index
    }

    /**
     * Sets the seat image's toggle handler. Every call also replaces the panel's search button
     * handler; all of these handlers behave the same, reading the seat from the panel text and not
     * from the member fields.
     */
    private fun setSeatEventListener(seatImage: ImageView, vehicleNo: Int, alphaText: String,
                                     rowNo: Int, seatMapBean: SeatMapResponseBean) {
        val context = this
        seatImage.setOnClickListener(object : CustomOnClickListener(context, false) {
            override fun onClickExecute(view: View?) {
                val fixedConstraintLayout = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)
                // Panel closed: open it for this seat and record the selection.
                if (fixedConstraintLayout.visibility == View.GONE) {
                    panelAreaOpen(vehicleNo, rowNo, alphaText, seatMapBean)
                    seatImage.setImageResource(R.drawable.button_seat_selected)
                    seatImageId = seatImage.id
                    selectSeatNumber = rowNo
                    selectAlphaText = alphaText
                } else {
                    // Panel open: compares the panel's current number and letter with this seat's.
                    // The number goes through the same conversion used when it was shown, so
                    // outbound seats compare alike.
                    val clickSeatNumber = getClickRowNumber(rowNo, seatMapBean)

                    val selectedSeatNumber = findViewById<TextView>(R.id.seat_number).text
                    val selectedAlphaText = findViewById<TextView>(R.id.seat_alphabet).text

                    // Tapping the selected seat again deselects it and closes the panel. Tapping
                    // another seat moves the selection and restores the old seat's blank image
                    // through seatImageId.
                    if (selectedSeatNumber == clickSeatNumber && selectedAlphaText == alphaText) {
                        panelAreaClose()
                        seatImage.setImageResource(R.drawable.blank_seat_btn)
                        initMemberVariable()
                    } else {
                        setupPanelAreaSeatNo(vehicleNo, rowNo, alphaText, seatMapBean)
                        // Skips the reset when no view is found for seatImageId.
                        if (findViewById<ImageView>(seatImageId) != null) {
                            findViewById<ImageView>(seatImageId).setImageResource(R.drawable.blank_seat_btn)
                        }
                        seatImageId = seatImage.id
                        selectSeatNumber = rowNo
                        selectAlphaText = alphaText

                        seatImage.setImageResource(R.drawable.button_seat_selected)
                    }
                }
            }
        })
        findViewById<Button>(R.id.search_route_button)
                .setOnClickListener(object : CustomOnClickListener(context, false) {
                    override fun onClickExecute(view: View?) {
                        // The panel text holds the displayed seat number (reversed for outbound
                        // maps), and that is what the presenter receives.
                        val seatNumber = findViewById<TextView>(R.id.seat_number).text as String
                        val alphabet = findViewById<TextView>(R.id.seat_alphabet).text as String
                        presenter.onClickSeat(seatNumber, alphabet)
                    }
                })
    }

    /**
     * クリックされた行番を取得
     * @param rowNo 行
     * @param seatMapBean SeatMap画面情報Bean
     * @return SeatMap画面情報行番リスト
     */
    private fun getClickRowNumber(rowNo: Int, seatMapBean: SeatMapResponseBean): String {
        return if (!seatMapBean.isOutbound!!) {
            rowNo.toString()
        } else {
            // Outbound with 12 records: column 1 is reported as "12".
            getTrainDownHilRowNumber(rowNo, seatMapBean).toString()
        }
    }

    /**
     * Fills the panel's car, seat number and letter text; the seat toggle and the search button
     * also read these labels as state.
     */
    private fun setupPanelAreaSeatNo(vehicleNo: Int, rowNo: Int, alphaText: String, seatMapBean: SeatMapResponseBean) {
        val seatNumber = findViewById<TextView>(R.id.seat_number)
        seatNumber.text = getClickRowNumber(rowNo, seatMapBean)

        val vehicleNumber = findViewById<TextView>(R.id.vehicle_number)
        vehicleNumber.text = vehicleNo.toString()

        val seatAlphabet = findViewById<TextView>(R.id.seat_alphabet)
        seatAlphabet.text = alphaText
    }

    private fun panelAreaOpen(vehicleNo: Int, rowNo: Int, alphaText: String, seatMapBean: SeatMapResponseBean) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.modal_in_anim)
        val fixedArea = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)

        setupPanelAreaSeatNo(vehicleNo, rowNo, alphaText, seatMapBean)

        fixedArea.startAnimation(animation)
        fixedArea.visibility = View.VISIBLE
        // The no-op listener makes the panel clickable, so taps on it are consumed and do not
        // reach the seats underneath.
        fixedArea.setOnClickListener(PanelNoOpClickListener)
        val fixedConstraintLayoutShadow = findViewById<View>(R.id.fixed_constraint_layout_shadow)
        fixedConstraintLayoutShadow.visibility = View.VISIBLE
    }

    /**
     * Hides the panel and its shadow; the click handlers check the panel's visibility to tell
     * whether a seat is selected.
     */
    private fun panelAreaClose() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.modal_out_anim)
        val fixedArea = findViewById<ConstraintLayout>(R.id.fixed_constraint_layout)

        fixedArea.startAnimation(animation)
        fixedArea.visibility = View.GONE

        val fixedConstraintLayoutShadow = findViewById<View>(R.id.fixed_constraint_layout_shadow)
        fixedConstraintLayoutShadow.visibility = View.GONE
    }

    /**
     * Clears only the stored selection; it changes no images and no panel state.
     */
    private fun initMemberVariable() {
        seatImageId = 0
        selectSeatNumber = 0
        selectAlphaText = ""
    }

    override fun getScreenId(): String {
        return "SPAFJ103"
    }
}
