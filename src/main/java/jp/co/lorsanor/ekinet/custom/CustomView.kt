/*
 * Runs a block once on a view after a layout gives it non-zero width and height.
 */
package jp.co.lorsanor.ekinet.custom

import android.view.View
import android.view.ViewTreeObserver

/**
 * リサイズ後コールバック
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Removed first so later layouts never run f again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
