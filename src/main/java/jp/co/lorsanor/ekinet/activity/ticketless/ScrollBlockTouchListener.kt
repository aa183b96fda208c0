/*
 * Consumes every touch that reaches it, so the view's own touch handling, such as scrolling, is
 * skipped.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.MotionEvent
import android.view.View

internal object ScrollBlockTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
