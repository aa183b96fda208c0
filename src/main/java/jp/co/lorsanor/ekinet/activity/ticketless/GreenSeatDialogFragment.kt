/*
 * Provides a fragment that only inflates the green seat dialog layout, passing the container
 * without attaching to it. createInstance stores the given Context in mContext, which this class
 * never reads itself.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.net.eki.app.R

/**
 * グリーン車の座席に関するダイアログクラス
 */

class GreenSeatDialogFragment : Fragment() {
    var mContext: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_green_seat_dialog, container, false)

        return view
    }

    companion object {

        fun createInstance(mc: Context): GreenSeatDialogFragment {
            val f = GreenSeatDialogFragment()
            f.mContext = mc
            return f
        }
    }
}
