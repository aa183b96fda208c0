/*
 * Builds a modal dialog from a fixed layout and hides each title, message or button area whose
 * text is empty. Callers pass a BaseActivity to the constructor and call create first. They may
 * then swap the default dismiss-only button handlers with setPositiveOnClick or
 * setNegativeOnClick, which return the same instance so the calls chain. create must come before
 * the setters, because it sets the content view whose buttons the setters look up.
 */
package jp.co.lorsanor.ekinet.custom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.activity.BaseActivity

class CustomDialog (private val context: BaseActivity) : Dialog(context) {
    /**
     * An empty string means "hide this part", and every argument defaults to empty. For example,
     * create(title = "X", positiveText = "OK") shows the title with an extra bottom margin and
     * only the positive button, with no spacer.
     */
    fun create(title : String = "", message : String = "", positiveText : String = "", negativeText : String = ""): CustomDialog {
        // Window features must be requested before any content is set, so this has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog)
        // Replaces the window's default background so only what the layout itself draws is
        // visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        // This check runs after the content view is set, so the throw comes from a dialog that is
        // already configured but has no text.
        if(title.isEmpty() && message.isEmpty()) {
            throw IllegalArgumentException("Title and Message are required.")
        }
        //Title Area
        if(title.isEmpty()) {
            findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_title).text = title
        }

        //Message Area
        if(message.isEmpty()) {
            findViewById<TextView>(R.id.dialog_message).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_message).text = message
        }
        // With a title and no message, the title gets a 22dp bottom margin converted to pixels and
        // truncated. At density 3.0 that is 66px.
        if(0 < title.length && 0 == message.length) {
            val titlePram : ViewGroup.MarginLayoutParams = findViewById<TextView>(R.id.dialog_title).layoutParams as ViewGroup.MarginLayoutParams
            titlePram.bottomMargin = (22 * context.resources.displayMetrics.density).toInt()
            findViewById<TextView>(R.id.dialog_title).layoutParams = titlePram
        }

        //Button setting
        if(positiveText.isEmpty() && negativeText.isEmpty()) {
            // Because setCancelable(false) blocks the back key, an outside tap is the only way to
            // close a dialog that has no buttons. When buttons are shown, outside taps are refused
            // and the user must press one.
            findViewById<LinearLayout>(R.id.dialog_button_area).visibility = View.GONE
            setCanceledOnTouchOutside(true)
        } else {
            setCanceledOnTouchOutside(false)
            if(positiveText.isEmpty()) {
                findViewById<ConstraintLayout>(R.id.dialog_positive_button_area).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.dialog_positive_button).text = positiveText
                // This default only dismisses. setPositiveOnClick replaces the listener.
                findViewById<Button>(R.id.dialog_positive_button).setOnClickListener(object : CustomOnClickListener(context){
                    override fun onClickExecute(v: View?) {
                        dismiss()
                    }
                })

            }

            if(negativeText.isEmpty()) {
                findViewById<ConstraintLayout>(R.id.dialog_negative_button_area).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.dialog_negative_button).text = negativeText
                findViewById<Button>(R.id.dialog_negative_button).setOnClickListener(object : CustomOnClickListener(context){
                    override fun onClickExecute(v: View?) {
                        dismiss()
                    }
                })
            }
            // The spacer between the buttons is shown only when both buttons are present.
            if(positiveText.isNotEmpty() && negativeText.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.button_interval).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.button_interval).visibility = View.GONE
            }
        }
        return this
    }

    /**
     * Replaces the listener set in create. The callback runs first and dismiss follows. If
     * positiveText was empty, the button's area is hidden, so the user cannot trigger this.
     */
    fun setPositiveOnClick(callback: (View?) -> Unit): CustomDialog {
        findViewById<Button>(R.id.dialog_positive_button).setOnClickListener(object : CustomOnClickListener(context){
            override fun onClickExecute(v: View?) {
                callback(v)
                dismiss()
            }
        })
        return this
    }
    /**
     * Mirrors setPositiveOnClick for the negative button.
     */
    fun setNegativeOnClick(callback: (View?) -> Unit): CustomDialog {
        findViewById<Button>(R.id.dialog_negative_button).setOnClickListener(object : CustomOnClickListener(context){
            override fun onClickExecute(v: View?) {
                callback(v)
                dismiss()
            }
        })
        return this
    }

}
