/*
 * Shows a month calendar scrolled to a given day and marks, in the theme colour, the days of the
 * displayed month on which the member has records of the measurement type. The marks are fetched
 * from the server when the view is set up and again on each month change, inside rxLifeScope,
 * which is tied to the fragment's lifecycle. A clicked day goes to the callback and closes the
 * dialog. The private fields are filled only by newSelectedDateDialog.
 */
package com.zenvolix.maiyue.common

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.forColor
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * Picks a day in a month calendar that starts at the selected day. The days of the shown month on
 * which the member (uid) has records of the measurement type ("spo2", "tw", ...) are marked.
 */
class CalendarDialogFragment : CommonDialogFragment() {

    private var type = ""
    private var uid = ""
    private var selected = Calendar()
    /**
     * Null unless set by the factory; a click then only dismisses the dialog.
     */
    private var onPick: ((Calendar) -> Unit)? = null

    override fun setViewLayout() = R.layout.dialog_fragment_calendar

    /**
     * Looked up on every access, so it works only while the view exists; otherwise requireView
     * throws.
     */
    private val calendarView get() = requireView().findViewById<CalendarView>(R.id.calendarView)

    override fun initialize() {
        calendarView.scrollToCalendar(selected.year, selected.month, selected.day)
        markRecordDays(selected.year, selected.month)
    }

    override fun bindEvent() {
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {}

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Only user clicks pick a day; selections that are not clicks are ignored.
                if (!isClick) return
                onPick?.invoke(calendar)
                dismiss()
            }
        })
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) = markRecordDays(year, month)
        })
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }

    /** Asks which days of the month (1-12) have records and marks them. */
    private fun markRecordDays(year: Int, month: Int) {
        rxLifeScope.launch {
            // The request date is the first of the month: year 2024, month 3 gives 2024-03-01. The
            // cache mode falls back to a cached answer when the network request fails. If tryAwait
            // yields null, the existing marks stay unchanged.
            val days = getRequest(
                "/measure/getRecordDays",
                hashMapOf("uid" to uid, "measureItemType" to type, "date" to "%04d-%02d-01".format(year, month)),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<String>() {}).tryAwait() ?: return@launch
            // Each day string is read as yyyy-MM-dd by position, so 2024-03-07 becomes year 2024,
            // month 3, day 7. A shorter or non-numeric string throws inside the coroutine. Each
            // map entry is keyed by its mark's toString.
            calendarView.setSchemeDate(days.associate { day ->
                val mark = Calendar()
                mark.year = day.substring(0, 4).toInt()
                mark.month = day.substring(5, 7).toInt()
                mark.day = day.substring(8, 10).toInt()
                mark.schemeColor = forColor(R.color.theme)
                mark.toString() to mark
            })
        }
    }

    companion object {
        /**
         * selected holds month 1-12, as the calendar does; onPick gets the picked day the same way.
         */
        fun newSelectedDateDialog(type: String, uid: String, selected: Calendar, onPick: (Calendar) -> Unit) =
            CalendarDialogFragment().also {
                // STYLE_NO_FRAME with the app's dialog theme drops the default dialog frame.
                it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                it.type = type
                it.uid = uid
                it.selected = selected
                it.onPick = onPick
            }
    }
}
