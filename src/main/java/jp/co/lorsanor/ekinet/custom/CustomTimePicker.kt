/*
 * Shows a full-screen, untitled dialog anchored to the bottom of the screen. It holds a 24-hour
 * time picker and buttons for the current time, cancel and done, and passes the chosen "HH:mm"
 * string to the host activity. The selection is mirrored into the app-wide
 * customDateTimePickerBean so that reopening the dialog restores it. When interval is above 1, the
 * minute wheel shows only multiples of interval, so its value is an index that is multiplied or
 * divided by interval at each conversion. setMinutePicker must run before initTimePicker, because
 * the division only happens once minutePicker is set.
 */
package jp.co.lorsanor.ekinet.custom

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TimePicker

import com.net.eki.app.R

import java.text.DecimalFormat

import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * 時刻の時・分を2桁で表示するためのフォーマッタ
 */
val FORMATTER = DecimalFormat("00")

class CustomTimePicker : DialogFragment(), TimePicker.OnTimeChangedListener {

    private lateinit var onClickListener: OnClickListener

    // Minute step; it must be set before the dialog is created. A step that does not divide 60
    // drops the remainder, e.g. 7 gives 8 labels, 00 to 49.
    var interval = 1

    // Current selection as "HH:mm", rewritten on every wheel change; keepTimeOfHHmm holds the last
    // confirmed or restored value.
    var timeOfHHmm: String = ""
    var keepTimeOfHHmm: String = ""
    private val ekiNetUtil = EkiNetUtil()

    private val dateUtil = DateUtil()

    private lateinit var timePicker: TimePicker
    private var minutePicker: NumberPicker? = null

    @Suppress("DEPRECATION")
    private fun setMinutePicker() {
        if (interval == 1) return

        // Example: interval 15 gives max 4, labels 00, 15, 30 and 45, and a wheel range of 0..3.
        val max = 60 / interval
        val minuteLabels = Array(max) { "" }
        for (i in 0 until max) {
            minuteLabels[i] = FORMATTER.format(interval * i)
        }

        // Looks up the platform's internal minute NumberPicker by its system id; if it is not
        // found, minutePicker stays null and minutes stay 0..59 with no scaling.
        val minuteNumberPicker = timePicker.findViewById<NumberPicker>(Resources.getSystem().getIdentifier("minute", "id", "android"))

        if (minuteNumberPicker != null) {
            minutePicker = minuteNumberPicker
            minutePicker!!.minValue = 0
            minutePicker!!.maxValue = max - 1
            minutePicker!!.displayedValues = minuteLabels
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val dialog = Dialog(context)
        // Throws ClassCastException if the host activity does not implement OnClickListener.
        onClickListener = activity as OnClickListener

        // 保持中の選択時刻があれば復元する
        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm != "") {
            timeOfHHmm = CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm
            keepTimeOfHHmm = timeOfHHmm
        }

        // requestFeature has to come before setContentView below.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        // 全画面表示
        dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        dialog.window!!.attributes.gravity = Gravity.BOTTOM

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_select_boarding_time)
        dialog.window!!.setLayout(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT)

        timePicker = dialog.findViewById<View>(R.id.time_picker) as TimePicker
        setMinutePicker()
        // Needs an "HH:mm" value from keepTimeOfHHmm, the bean or timeOfHHmm; if all are empty,
        // the split gives one empty part and toInt throws.
        initTimePicker()

        //「現在時刻」ボタンのOnClickイベント制御
        val buttonNowDateTime = dialog.findViewById<Button>(R.id.now_time)
        buttonNowDateTime.setOnClickListener(object : CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                onClickNowTime()
            }
        })

        //「キャンセル」ボタンのOnClickイベント制御
        val buttonCancel = dialog.findViewById<Button>(R.id.cancel_button)
        buttonCancel.setOnClickListener(object : CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                onClickCancel()
            }
        })

        //「完了」ボタンのOnClickイベント制御
        val buttonDone = dialog.findViewById<Button>(R.id.done_button)
        buttonDone.setOnClickListener(object : CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                onClickDone()
            }
        })
        return dialog
    }

    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        var m = minute

        if (minutePicker != null) {
            // Example: interval 15 and wheel index 2 give minute 30, so hour 9 becomes "09:30".
            m *= interval
        }

        timeOfHHmm = "${FORMATTER.format(hourOfDay)}:${FORMATTER.format(m)}"
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm = "${FORMATTER.format(hourOfDay)}:${FORMATTER.format(m)}"
    }

    override fun onPause() {
        super.onPause()
        // Any pause closes the dialog; the bean keeps the selection for the next open.
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Back press or an outside tap clears the held selection, but keepTimeOfHHmm still holds
        // the last confirmed time, so initTimePicker reseeds the wheels from it.
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm = ""
        initTimePicker()
    }

    /**
     * 「現在時刻」 ボタン OnClick のアクション
     */
    fun onClickNowTime() {
        // 分を繰り上げた現在時刻
        val registeredTime = ekiNetUtil.roundUpMinutes()
        // Keeps the first five characters after the first space of the formatted date, the hour
        // and minute.
        timeOfHHmm = dateUtil.toFormatYMDhms(registeredTime.date).split(" ")[1].substring(0, 5)
        timePicker.hour = timeOfHHmm.substring(0, 2).toInt()

        var m = timeOfHHmm.substring(3, 5).toInt()

        if (minutePicker != null) {
            // Integer division, e.g. a rounded-up time of 09:50 with interval 15 gives index 3,
            // shown as 45.
            m /= interval
        }

        timePicker.minute = m
    }

    /**
     * 「完了」 ボタン OnClick のアクション
     */
    fun onClickDone() {
        // The host is notified before the choice is stored as the value to restore.
        onClickListener.onClickDone(timeOfHHmm)

        keepTimeOfHHmm = timeOfHHmm // 別画面から再訪する際の値として使う
        LogUtil.debug("selected time is $timeOfHHmm")
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm = keepTimeOfHHmm
        this.dismiss()
    }

    /**
     * 「キャンセル」 OnClick のアクション
     */
    fun onClickCancel() {
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm = ""
        initTimePicker()
        this.dismiss()
    }

    private fun initTimePicker() {
        // 選択された日時の保持または初期値として見做す日時の設定
        keepTimeOfHHmm = if (keepTimeOfHHmm != "") {
            keepTimeOfHHmm
        } else {
            if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm != "") {
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm
            } else {
                timeOfHHmm
            }
        }

        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimePickerOfHHmm = keepTimeOfHHmm

        val keepTimeOfHHmmList = keepTimeOfHHmm.split(":")
        timePicker.hour = keepTimeOfHHmmList[0].trim().toInt()

        var m = keepTimeOfHHmmList[1].trim().toInt()

        if (minutePicker != null) {
            m /= interval
        }

        // The minute has to be an index when the wheel is scaled, so it is divided by interval
        // above.
        timePicker.minute = m
        timePicker.setIs24HourView(true)
        // Registered here so that later wheel changes rewrite timeOfHHmm and the bean.
        timePicker.setOnTimeChangedListener(this)
    }

    /**
     * 時間、分選択の OnClick インターフェース
     */
    interface OnClickListener {
        /**
         * Receives the selection as zero-padded "HH:mm".
         */
        fun onClickDone(selectedTime: String)
    }

}
