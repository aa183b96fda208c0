/*
 * Exception that carries a user-facing message and an optional click handler. The catcher calls
 * showDialog, which shows a CustomDialog on BaseActivity.frontActivity with an empty title, the
 * message and a confirm label from string resources.
 */
package jp.co.lorsanor.ekinet.custom.exception

import android.view.View
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog

class InterruptionDialogDisplayException constructor(
    val dialogMessage: String
) : Exception() {
    var event: ((View?) -> Unit)? = null

    constructor(
        dialogMessage: String,
        event: (View?) -> Unit
    ) : this(dialogMessage) {
        this.event = event
    }

    fun showDialog() {
        val buttonTxt = CustomApplication
            .instance
            .applicationContext
            .getString(R.string.common_confirm_dialog_submit)

        CustomDialog(BaseActivity.frontActivity)
            .create("", dialogMessage, buttonTxt, "").apply {
                // When event is null, setPositiveOnClick is never called, so no handler is
                // attached to the positive button.
                event?.let { setPositiveOnClick(it) }
            }.show()
    }
}
