/*
 * Click handler that does nothing; setting it makes a view clickable, so taps on that view go no
 * further.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.view.View

internal object PanelNoOpClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
