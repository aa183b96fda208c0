/*
 * Shows a bottom-anchored dialog for picking a boarding date and time and passes the result to the
 * host activity. A NumberPicker lists one entry per day from minDate to maxDate, where the
 * selected index is the day offset from minDate. A 24-hour TimePicker picks the time; when
 * interval is not 1, its internal minute spinner is rewritten to step by interval. Each change is
 * copied as strings into a bean on CustomApplication.instance.temporaryHold, which seeds the
 * pickers when the dialog reopens. When that bean is empty, the search bean's departure date and
 * time are used instead; done hands the held values to the host, while cancelling clears them.
 */
package jp.co.lorsanor.ekinet.custom

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TimePicker

import com.net.eki.app.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.EkiNetUtil
import jp.co.lorsanor.ekinet.util.LogUtil

class CustomDateTimePicker : DialogFragment(), NumberPicker.OnValueChangeListener,
    TimePicker.OnTimeChangedListener {

    val dateUtil = DateUtil()
    /**
     * Minute step. The value 1 keeps the stock minute spinner; any other value makes the spinner
     * show 60 / interval entries, so the TimePicker's minute becomes an index rather than a
     * minute.
     */
    var interval = 1
    var dateOfyyyyMMdd = ""
    var timeOfHHmm = ""
    /**
     * Returned to the host on done, and checked first when onCreateDialog restores the selection.
     */
    var keepDateOfyyyyMMdd = ""
    var keepTimeOfHHmm = ""
    /**
     * Date at index 0 of the date picker, captured when the fragment is constructed. Every date
     * index is a day offset from this value.
     */
    var minDate = dateUtil.getTerminalDate()
    /**
     * When null, setDatePicker sets it to one month after minDate. For example, Jan 31 plus one
     * month clamps to Feb 28 in a non-leap year, which gives 29 entries.
     */
    var maxDate :Date? = null
    private val ekinetUtil = EkiNetUtil()
    private lateinit var datePicker: NumberPicker
    private lateinit var timePicker: TimePicker
    //set only when the interval is not 1
    private var minutePicker: NumberPicker? = null
    /**
     * The host activity, cast from the context in onCreateDialog, so the host must implement the
     * nested interface.
     */
    private lateinit var onClickListener: OnClickListener

    /**
     * Builds one label per day, both ends included. maxDate must not be before minDate; otherwise
     * diff is negative and the label array cannot be allocated.
     */
    private fun setDatePicker() {
        if (maxDate == null) {
            val c = Calendar.getInstance()
            c.time = minDate
            c.add(Calendar.MONTH, 1)
            maxDate = c.time
        }
        val diff = getDiffDays(minDate, maxDate!!)
        val labels = arrayOfNulls<String>(diff + 1)
        val formater = SimpleDateFormat("M \u6708 d \u65e5 (EEE)", Locale.JAPAN)
        for (i in 0..diff) {
            val c = Calendar.getInstance()
            c.time = minDate;
            c.add(Calendar.DATE, i);
            labels[i] = formater.format(c.time)
        }
        datePicker.displayedValues = labels;
        datePicker.minValue = 0;
        datePicker.maxValue = diff;
    }

    /**
     * Replaces the TimePicker's minute spinner values with multiples of interval. With interval 5
     * there are 12 entries from 0 to 55, and index 3 means minute 15. This must run before
     * initTimePicker, which divides minutes only when minutePicker is set.
     */
    private fun setMinutePicker() {
        if (interval == 1) return
        val maxMinute = 60 / interval
        var minuteList = arrayOfNulls<String>(maxMinute)
        var minutePickerIndex = 0
        for (f in 0..maxMinute - 1) {
            minuteList[f] = FORMATTER.format(interval * f)
        }

        // Looks up the platform's own spinner id for the minute field. If no such view is found,
        // minutePicker stays null and minutes are handled unscaled everywhere.
        val minutePickerId =
            Resources.getSystem().getIdentifier("minute", "id", "android")
        timePicker.findViewById<NumberPicker>(minutePickerId)?.let {
            minutePicker = it
            it.minValue = minutePickerIndex
            it.maxValue = maxMinute - 1
            it.displayedValues = minuteList
        }
    }

    /**
     * Whole days from the first argument to the second. Both are truncated to midnight before
     * subtracting, so times of day are ignored: 10:30 on the 1st to 08:00 on the 3rd gives 2.
     */
    private fun getDiffDays(toDate: Date, fromDate: Date): Int {
        val c1 = Calendar.getInstance()
        c1.time = toDate
        c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0, 0, 0)
        c1.clear(Calendar.MILLISECOND)
        val c2 = Calendar.getInstance()
        c2.time = fromDate
        c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DATE), 0, 0, 0)
        c2.clear(Calendar.MILLISECOND)
        return ((c2.getTimeInMillis() - c1.getTimeInMillis()) / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * Clearing the held strings makes both init methods take their else branch and reseed from the
     * search bean's departure date and time.
     */
    private fun cancelAction() {
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm =
            ""
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd =
            ""
        initTimePicker()
        initDatePicker()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!
        val dialog = Dialog(context)

        //restore the kept values, falling back to the held bean and then to the current selection
        keepTimeOfHHmm = if (keepTimeOfHHmm != "") {
            keepTimeOfHHmm
        } else if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm != "") {
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm
        } else {
            timeOfHHmm
        }
        keepDateOfyyyyMMdd = if (keepDateOfyyyyMMdd != "") {
            keepDateOfyyyyMMdd
        } else if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd != "") {
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd
        } else {
            dateOfyyyyMMdd
        }

        // A host that does not implement OnClickListener makes this cast throw.
        onClickListener = context as OnClickListener
        // The window feature must be requested before setContentView. setLayout comes after it, so
        // the dialog spans the full width.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog.window!!.attributes.gravity = Gravity.BOTTOM
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_select_boarding_datetime)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        datePicker = dialog.findViewById<NumberPicker>(R.id.date_picker)
        timePicker = dialog.findViewById<TimePicker>(R.id.time_picker)

        // The ranges must be in place before the init calls position the pickers. setMinutePicker
        // defines the minute indexes, and setDatePicker defines the date index range.
        setMinutePicker()
        setDatePicker()
        initTimePicker()
        initDatePicker()

        dialog.findViewById<Button>(R.id.now_date).setOnClickListener(object :
            CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                onClickNowDate()
            }
        })

        dialog.findViewById<Button>(R.id.now_time).setOnClickListener(object :
            CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                onClickNowTime()
            }
        })

        dialog.findViewById<Button>(R.id.cancel_button).setOnClickListener(object :
            CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                // The selection flag is cleared before either button acts; done and cancel both do
                // this.
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
                onClickCancel()
            }
        })

        dialog.findViewById<Button>(R.id.done_button).setOnClickListener(object :
            CustomOnClickListener(context) {
            override fun onClickExecute(v: View?) {
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
                onClickDone()
            }
        })

        return dialog
    }

    /**
     * newVal is a day offset. For example, if minDate is Mar 30 and newVal is 3, the result is Apr
     * 2, stored in both the field and the bean.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        val c = Calendar.getInstance()
        c.time = minDate
        c.add(Calendar.DAY_OF_MONTH, newVal)
        val date = c.time
        dateOfyyyyMMdd = dateUtil.toFormatYMD(date)
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd =
            dateUtil.toFormatYMD(date)
    }

    /**
     * With a custom minute spinner, the reported minute is an index: index 3 with interval 15 is
     * stored as 45.
     */
    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        var minute = minute
        if (minutePicker != null) {
            minute *= interval
        }
        timeOfHHmm = FORMATTER.format(hourOfDay) + ":" + FORMATTER.format(minute)
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm =
            (FORMATTER.format(hourOfDay) + ":" + FORMATTER.format(minute))
    }

    /**
     * The dialog is not kept across a pause.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    /**
     * Back or an outside touch clears the held values the same way the cancel button does.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateTimeSelected = false
        cancelAction()
    }

    /**
     * set date to today
     */
    internal fun onClickNowDate() {
        // Formatting and then parsing again drops the time of day before the offset from minDate
        // is computed. The bean is written here directly rather than left to onValueChange.
        val today = dateUtil.getTerminalDate()
        dateOfyyyyMMdd = dateUtil.toFormatYMD(today)
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd =
            dateOfyyyyMMdd
        val date = dateUtil.toParseYMD(dateOfyyyyMMdd)
        datePicker.setValue(getDiffDays(minDate, date))
    }

    /**
     * Takes the time from ekinetUtil.roundUpMinutes. The minute is divided by interval with
     * truncation, so it lands on the spinner entry at or below it.
     */
    internal fun onClickNowTime() {
        val now = ekinetUtil.roundUpMinutes()
        val cal = now.toCalendar()
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY))
        var minute = cal.get(Calendar.MINUTE)
        if (minutePicker != null) {
            minute /= interval
        }
        timePicker.setMinute(minute)
        // The held time is the one the spinner shows, e.g. 15 for 17 with interval 5.
        CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm =
            FORMATTER.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + FORMATTER.format(if (minutePicker != null) minute * interval else minute)

    }

    /**
     * The bean keeps these values after done, so reopening shows the confirmed choice again.
     */
    internal fun onClickDone() {
        keepDateOfyyyyMMdd =
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd
        keepTimeOfHHmm =
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm
        onClickListener.onClickDone(keepDateOfyyyyMMdd, keepTimeOfHHmm)
        LogUtil.debug("selected datetime is " + keepDateOfyyyyMMdd + " " + keepTimeOfHHmm)
        dismiss()
    }

    /**
     * dismiss does not go through onCancel, so the reset is called here explicitly.
     */
    internal fun onClickCancel() {
        cancelAction()
        dismiss()
    }

    /**
     * Positions the date picker from the held date, or else from the search bean's departureDate,
     * which must be non-null. The listener is attached only after the value is set.
     */
    private fun initDatePicker() {

        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd != "") {
            val date =
                dateUtil.toParseYMD(CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd)
            datePicker.setValue(getDiffDays(minDate, date))
            datePicker.setOnValueChangedListener(this)
        } else {
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd =
                dateUtil.toFormatYMD(CustomApplication.instance.temporaryHold.searchTrainTicketLessBean.departureDate!!)
            keepDateOfyyyyMMdd = CustomApplication.instance.temporaryHold.customDateTimePickerBean.keepDateOfyyyyMMdd
            val date = dateUtil.toParseYMD(keepDateOfyyyyMMdd)
            datePicker.setValue(getDiffDays(minDate, date))
            datePicker.setOnValueChangedListener(this)
        }
    }

    /**
     * The held time is read by position, hour at 0-2 and minute at 3-5, so it must have the HH:mm
     * layout. For example, "09:45" with interval 15 sets hour 9 and spinner index 3. The search
     * bean's departureTime must be non-null and use the same layout.
     */
    private fun initTimePicker() {

        val hour: String
        var minute: String
        if (CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm != "") {
            hour =
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm.substring(
                    0,
                    2
                )
            timePicker.setHour(hour.toInt())
            minute =
                CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm.substring(
                    3,
                    5
                )
            if (minutePicker != null) {
                minute = (minute.toInt() / interval).toString()
            }
            timePicker.setMinute(minute.toInt())
        } else {
            CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm =
                CustomApplication.instance.temporaryHold.searchTrainTicketLessBean.departureTime!!
            keepTimeOfHHmm = CustomApplication.instance.temporaryHold.customDateTimePickerBean.keeptimeOfHHmm
            hour = keepTimeOfHHmm.substring(0, 2)
            timePicker.setHour(hour.toInt())
            minute = keepTimeOfHHmm.substring(3, 5)
            if (minutePicker != null) {
                minute = (minute.toInt() / interval).toString()
            }
            timePicker.setMinute(minute.toInt())
        }
        timePicker.setIs24HourView(true)
        // The listener is attached after the initial hour and minute are set.
        timePicker.setOnTimeChangedListener(this)
    }

    /**
     * Implemented by the host activity. It receives the date as produced by dateUtil.toFormatYMD
     * and the time in the HH:mm form built by this class.
     */
    interface OnClickListener {
        fun onClickDone(selectedDate: String, selectedTime: String)
    }

}
