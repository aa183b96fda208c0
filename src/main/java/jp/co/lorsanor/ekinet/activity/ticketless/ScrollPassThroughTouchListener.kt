/*
 * Returning false leaves each touch to the view's normal handling; the seat map activity sets it
 * to undo ScrollBlockTouchListener.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.MotionEvent
import android.view.View

/**
 * タッチイベントを消費せず、背景のスクロールをロックしない
 */
internal object ScrollPassThroughTouchListener: View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
