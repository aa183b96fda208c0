/*
 * Shows one held seat as a pager page. The seat data is not passed in: onCreateView reads the
 * FavoriteConfirmTicketLessBean from CustomApplication's temporaryHold and takes the seat at index
 * from seatInfoList. A purchasable seat gets the ticket layout, filled with stations, times, date,
 * train name, car, seat and seat type. Any other seat gets a separate layout. MyPageAdapter must
 * store the bean and set index before the view is created.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.util.EkiNetUtil

/**
 * Each pager position gets its own instance, and it keeps no seat data of its own, so each time
 * the view is built the data is read again from the holder.
 */
class MyFragment : Fragment() {
    /**
     * Position in seatInfoList, set by MyPageAdapter.getItem. It is kept in the arguments, so a
     * fragment that the system restores shows the same seat. It defaults to 0 if not set.
     */
    var index: Int
        get() = arguments?.getInt("index") ?: 0
        set(value) { arguments = Bundle().apply { putInt("index", value) } }
    /**
     * Used for the one-time text fitting after layout and for building the seat type text.
     */
    private val ekiNetUtil = EkiNetUtil()
    // 画面の大きさに合わせたフォントサイズ調整
    val DISPLAY_STATION_NAME_TEXT_SIZE = 19f
    /**
     * These are base text sizes that onCreateView multiplies by screen density, so 11f at density
     * 2.0 becomes 22f.
     */
    val DISPLAY_GROUP_NAME_TEXT_SIZE = 11f
    val DISPLAY_TRAIN_NAME_TEXT_SIZE = 13f
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // This comes from the shared holder, so it is whatever bean MyPageAdapter.getItem last
        // stored there.
        val favoriteConfirmTicketLessBean = CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean
        val ticketView: View
        // Both the seat list and its entry at index must exist, or !! throws NullPointerException.
        // An index past the end of the list makes get throw.
        val purchasable = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.purchasable!!
        if (purchasable) {
            // Reuses the fragment's current view if it has one, otherwise it inflates the ticket
            // layout without attaching it to the container.
            ticketView = view ?: inflater.inflate(R.layout.ticket_item, container, false)
            // 画面の大きさに合わせたフォントサイズ調整
            val mStationNameTextSize = context?.resources?.displayMetrics?.density?.let { DISPLAY_STATION_NAME_TEXT_SIZE * it }
            val mGroupNameTextSize = context?.resources?.displayMetrics?.density?.let { DISPLAY_GROUP_NAME_TEXT_SIZE * it }
            val mTrainNameTextSize = context?.resources?.displayMetrics?.density?.let { DISPLAY_TRAIN_NAME_TEXT_SIZE * it }

            // 発駅
            ticketView.findViewById<TextView>(R.id.departureTrainName).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.departureStationName
            // The name can only be fitted once it has a measured size. So the listener waits for a
            // layout pass with non-zero width and height, then removes itself so the fit runs
            // once. It then passes the TextView with 20, 15 and 12 to adjustStationNameSize.
            ticketView.findViewById<View>(R.id.departureTrainName).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mView = ticketView.findViewById<View>(R.id.departureTrainName)
                    if (mView.measuredWidth > 0 && mView.measuredHeight > 0) {
                        ticketView.findViewById<View>(R.id.departureTrainName).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.adjustStationNameSize(mView.context, ticketView.findViewById<TextView>(R.id.departureTrainName), 20, 15, 12)
                    }
                }
            })
            // 出発時刻
            ticketView.findViewById<TextView>(R.id.departureTime).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.departureTime
            // 着駅
            ticketView.findViewById<TextView>(R.id.arrivalTrainName)?.text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.arrivalStationName
            // The arrival station name gets the same one-time fit after layout as the departure
            // name.
            ticketView.findViewById<View>(R.id.arrivalTrainName).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mView = ticketView.findViewById<View>(R.id.arrivalTrainName)
                    if (mView.measuredWidth > 0 && mView.measuredHeight > 0) {
                        ticketView.findViewById<View>(R.id.arrivalTrainName).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.adjustStationNameSize(mView.context, ticketView.findViewById<TextView>(R.id.arrivalTrainName), 20, 15, 12)
                    }
                }
            })
            // 到着時刻
            ticketView.findViewById<TextView>(R.id.arrivalTime).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.arrivalTime
            //年
            ticketView.findViewById<TextView>(R.id.year).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.year.toString()
            //月
            ticketView.findViewById<TextView>(R.id.month).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.month.toString()
            //日
            ticketView.findViewById<TextView>(R.id.day).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.day.toString()
            //出発時刻（TOPに貼り付けた時刻を貼り付ける）
            ticketView.findViewById<TextView>(R.id.departureTimeCenter).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.departureTime
            //TRAINNAME
            ticketView.findViewById<TextView>(R.id.displayTrainName).text = favoriteConfirmTicketLessBean.favoriteInfo.displayTrainName
            // The train name is also fitted once after layout, but through textViewResizeLines
            // with 2.
            ticketView.findViewById<View>(R.id.displayTrainName).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mView = ticketView.findViewById<View>(R.id.displayTrainName)
                    if (mView.measuredWidth > 0 && mView.measuredHeight > 0) {
                        ticketView.findViewById<View>(R.id.displayTrainName).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ekiNetUtil.textViewResizeLines(mView.context, ticketView.findViewById<TextView>(R.id.displayTrainName), 2)
                    }
                }
            })
            //号車
            ticketView.findViewById<TextView>(R.id.vehicleNo).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.vehicleNo.toString()
            //座席番号
            ticketView.findViewById<TextView>(R.id.seatNumber).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.seatNumber.toString()
            //座席アルファベット
            ticketView.findViewById<TextView>(R.id.seatAlphabet).text = favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.get(index)?.seatAlphabet.toString()
            //シートタイプ
            val createSeatType = ekiNetUtil.createSeatType(favoriteConfirmTicketLessBean.favoriteInfo.equipmentType, favoriteConfirmTicketLessBean.favoriteInfo.nonSmoking)
            // The seat type is built from the favorite's equipmentType and nonSmoking, not from
            // the seat entry, so every page shows the same text.
            ticketView.findViewById<TextView>(R.id.seatType).text = createSeatType
        } else {
            // A seat that can't be bought gets this separate layout, and no data is bound to it.
            ticketView = view ?: inflater.inflate(R.layout.favorite_confirm_ticket_item_false, container, false)
        }

        return ticketView
    }

}
