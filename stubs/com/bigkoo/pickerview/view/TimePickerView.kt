// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by a registry): a date picker made of one wheel
// per field, in the app's layout (its LinearLayout "timepicker" holds the wheels "year", "month", "day", "hour",
// "min" and "second"; missing wheels are added).
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import java.util.Calendar

class TimePickerView(private val options: TimePickerBuilder) {
    private val context = options.context!!
    private val rootView = FrameLayout(context).apply { setBackgroundColor(options.outSideColor) }
    val dialogContainerLayout: ViewGroup = FrameLayout(context).apply { setBackgroundColor(options.bgColor) }
    private val wheels: List<WheelView>
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
        Calendar.MINUTE, Calendar.SECOND)
    private var dialog: Dialog? = null
    private var backCancelable = true

    private class Numbers(val first: Int, val last: Int) : WheelAdapter<Int> {
        override fun getItemsCount() = last - first + 1
        override fun getItem(index: Int) = first + index
        override fun indexOf(o: Int?) = if (o == null) -1 else o - first
    }

    init {
        val content = if (options.layoutRes != 0) LayoutInflater.from(context).inflate(options.layoutRes, dialogContainerLayout, false)
        else LinearLayout(context)
        dialogContainerLayout.addView(content)
        rootView.addView(dialogContainerLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, options.gravity))
        rootView.setOnClickListener { if (options.outSideCancelable) dismiss() }
        val host = idOf("timepicker").let { content.findViewById<LinearLayout>(it) } ?: content as? LinearLayout ?: LinearLayout(context)
        wheels = listOf("year", "month", "day", "hour", "min", "second").mapIndexed { i, name ->
            (idOf(name).let { host.findViewById<WheelView>(it) } ?: WheelView(context).also {
                host.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }).apply {
                visibility = if (options.type.getOrElse(i) { false }) View.VISIBLE else View.GONE
                setTextSize(options.contentTextSize.toFloat())
                setTextColorCenter(options.textColorCenter)
                setTextColorOut(options.textColorOut)
                setDividerColor(options.dividerColor)
                label = options.labels[i]
                setOnItemSelectedListener { if (i < 2) fitDays() }
            }
        }
        options.customListener?.customLayout(content)
        setDate(options.date ?: Calendar.getInstance())
    }

    private fun idOf(name: String) = context.resources.getIdentifier(name, "id", context.packageName).takeIf { it != 0 } ?: View.NO_ID

    private fun valueOf(i: Int) = (wheels[i].adapter as Numbers).getItem(wheels[i].currentItem)

    /** The day wheel follows the length of the chosen month. */
    private fun fitDays() {
        val c = Calendar.getInstance().apply { clear(); set(valueOf(0), valueOf(1) - 1, 1) }
        val day = valueOf(2)
        wheels[2].adapter = Numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        wheels[2].currentItem = day.coerceAtMost(c.getActualMaximum(Calendar.DAY_OF_MONTH)) - 1
    }

    /** Selects date on the wheels. */
    fun setDate(date: Calendar) {
        val years = Numbers(options.startDate?.get(Calendar.YEAR) ?: 1900, options.endDate?.get(Calendar.YEAR) ?: 2100)
        val ranges = listOf(years, Numbers(1, 12), Numbers(1, 31), Numbers(0, 23), Numbers(0, 59), Numbers(0, 59))
        wheels.forEachIndexed { i, wheel ->
            wheel.adapter = ranges[i]
            val value = date.get(fields[i]) + if (i == 1) 1 else 0
            wheel.currentItem = ranges[i].indexOf(value).coerceIn(0, ranges[i].getItemsCount() - 1)
        }
        fitDays()
    }

    /** Hands the wheels' date, kept within the range, to the select listener. */
    fun returnData() {
        val c = Calendar.getInstance().apply {
            clear()
            set(valueOf(0), valueOf(1) - 1, valueOf(2), valueOf(3), valueOf(4), valueOf(5))
        }
        options.startDate?.let { if (c.before(it)) c.timeInMillis = it.timeInMillis }
        options.endDate?.let { if (c.after(it)) c.timeInMillis = it.timeInMillis }
        options.listener.onTimeSelect(c.time, null)
    }

    fun setKeyBackCancelable(cancelable: Boolean) {
        backCancelable = cancelable
        dialog?.setCancelable(cancelable)
    }

    /** In the decor view (or a dialog); withAnim is not animated here. */
    fun show(withAnim: Boolean) {
        if (options.isDialog || options.decorView == null) {
            dialog = (dialog ?: Dialog(context).apply { setContentView(rootView); setCancelable(backCancelable) }).also { it.show() }
        } else if (rootView.parent == null) {
            options.decorView!!.addView(rootView)
            rootView.isFocusableInTouchMode = true
            rootView.requestFocus()
            rootView.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && backCancelable) { dismiss(); true } else false
            }
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        (rootView.parent as? ViewGroup)?.removeView(rootView)
    }
}
