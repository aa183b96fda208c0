/*
 * Shows a server error message on a gray overlay that the positive button hides. createInstance
 * puts a message id and an error code into the arguments. onCreate copies them into the
 * application-wide temporaryHold.seatMapErrorPair. onViewCreated reads that shared pair back and
 * asks MessageUtil for the text. The view therefore depends on onCreate having written the pair
 * first, which the fragment lifecycle does, and any later write to that shared field changes what
 * a re-created view shows.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.util.MessageUtil

class SeatMapErrorDialogFragment : Fragment() {

    companion object {

        private const val ERROR_MSG_ID = "error_msg_id"
        private const val ERROR_CODE = "error_code"

        /**
         * Use this factory rather than the constructor, because onCreate expects both argument
         * keys to be present.
         */
        fun createInstance(msgId: String, errCode: String): SeatMapErrorDialogFragment {
            val fragment = SeatMapErrorDialogFragment()
            val bundle = Bundle()
            bundle.putString(ERROR_MSG_ID, msgId)
            bundle.putString(ERROR_CODE, errCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        // With no arguments both values become empty strings. With arguments but a missing key,
        // the !! throws.
        val errorMsgId = if (bundle == null) "" else bundle.getString(ERROR_MSG_ID)!!
        val errorCode = if (bundle == null) "" else bundle.getString(ERROR_CODE)!!

        CustomApplication.instance.temporaryHold.seatMapErrorPair = Pair(errorMsgId, errorCode)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_seat_map_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pair must already be set, or these !! calls throw.
        val errorMsgId = CustomApplication.instance.temporaryHold.seatMapErrorPair!!.first
        val errorCode = CustomApplication.instance.temporaryHold.seatMapErrorPair!!.second

        val dialogMessage = this.view!!.findViewById<TextView>(R.id.dialog_message)
        dialogMessage.text = MessageUtil().getServerMessage(errorMsgId, errorCode)


        // デフォルトダイアログ右ボタン
        val positiveButton = this.view!!.findViewById<Button>(R.id.dialog_positive_button)
        // CustomOnClickListener is built from the host activity, so activity!! throws if the
        // fragment is not attached at this point.
        positiveButton.setOnClickListener(object: CustomOnClickListener(activity!!){
            override fun onClickExecute(view: View?) {
                // Closing only hides the overlay inside this fragment's view. Nothing here removes
                // the fragment itself.
                val grayScaleLayout = this@SeatMapErrorDialogFragment.view!!.findViewById<FrameLayout>(R.id.gray_scale_layout)
                grayScaleLayout.visibility = View.GONE
            }
        })
    }
}
