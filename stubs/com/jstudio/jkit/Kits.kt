// Stand-in for the jkit utility library (com.jstudio.jkit, not served by a registry): toasts, time, views,
// resources, logging, strings and JSON, only the members the app calls.
package com.jstudio.jkit

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ToastKit {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun show(resId: Int) {
        context?.let { show(it.getString(resId)) }
    }

    fun show(text: String) {
        val ctx = context ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
        else Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() }
    }
}

/** Weeks run from Monday to Sunday. */
object TimeKit {
    fun toPatternString(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    fun toPatternString(calendar: Calendar, pattern: String) = toPatternString(calendar.timeInMillis, pattern)
    fun toPatternString(date: Date, pattern: String) = toPatternString(date.time, pattern)
    @JvmName("longToPatternString")
    fun Long.toPatternString(pattern: String) = toPatternString(this, pattern)
    @JvmName("calendarToPatternString")
    fun Calendar.toPatternString(pattern: String) = toPatternString(this, pattern)

    fun getYear(calendar: Calendar) = calendar.get(Calendar.YEAR)
    /** 0-based, as Calendar.MONTH. */
    fun getMonth(calendar: Calendar) = calendar.get(Calendar.MONTH)
    fun getDayOfMonth(calendar: Calendar) = calendar.get(Calendar.DAY_OF_MONTH)
    @JvmName("calendarGetYear")
    fun Calendar.getYear() = getYear(this)
    @JvmName("calendarGetMonth")
    fun Calendar.getMonth() = getMonth(this)

    private val timeFields = intArrayOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)

    /** Moves [calendar] to the first moment of the week, month, year or day that [field] names; returns it. */
    fun setToMin(calendar: Calendar, field: Int): Calendar = setToEdge(calendar, field, true)
    /** Moves [calendar] to the last moment of the week, month, year or day that [field] names; returns it. */
    fun setToMax(calendar: Calendar, field: Int): Calendar = setToEdge(calendar, field, false)
    @JvmName("calendarSetToMin")
    fun Calendar.setToMin(field: Int) = setToMin(this, field)
    @JvmName("calendarSetToMax")
    fun Calendar.setToMax(field: Int) = setToMax(this, field)

    private fun setToEdge(c: Calendar, field: Int, min: Boolean): Calendar {
        fun edge(f: Int) = c.set(f, if (min) c.getActualMinimum(f) else c.getActualMaximum(f))
        when (field) {
            Calendar.DAY_OF_WEEK -> {
                val fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7
                c.add(Calendar.DAY_OF_MONTH, if (min) -fromMonday else 6 - fromMonday)
            }
            Calendar.MONTH, Calendar.YEAR -> {
                if (field == Calendar.YEAR) edge(Calendar.MONTH)
                edge(Calendar.DAY_OF_MONTH)
            }
            Calendar.DAY_OF_MONTH, Calendar.DAY_OF_YEAR, Calendar.DATE -> Unit
            else -> edge(field)
        }
        timeFields.filter { (field !in timeFields || timeFields.indexOf(it) > timeFields.indexOf(field)) }
                .forEach { edge(it) }
        return c
    }

    fun isSameDay(a: Calendar, b: Calendar) =
            a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    fun isSameWeek(a: Calendar, b: Calendar) =
            isSameDay(setToMin(a.clone() as Calendar, Calendar.DAY_OF_WEEK), setToMin(b.clone() as Calendar, Calendar.DAY_OF_WEEK))
}

object UIKit {
    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun invisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    @JvmName("viewGone")
    fun View.gone() = gone(this)
    @JvmName("viewVisible")
    fun View.visible() = visible(this)

    fun dp2px(context: Context, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun showKeyboard(context: Context, view: View) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }

    fun hideKeyboard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Puts the drawable at the end of the text, or removes it for null. */
    fun setCompoundDrawable(textView: TextView, drawableRes: Int?) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes ?: 0, 0)
    }
}

object ResKit {
    /** The colour a theme attribute resolves to. */
    fun forAttrColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    @JvmName("contextForAttrColor")
    fun Context.forAttrColor(attr: Int) = forAttrColor(this, attr)
}

object LogKit {
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
    fun e(tag: String, e: Throwable) = Log.e(tag, e.message, e)
}

object StringKit {
    fun isPhone(text: String) = Regex("1[3-9]\\d{9}").matches(text)
    fun isMail(text: String) = Regex("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}").matches(text)
    /** Joins the parts that are neither null nor empty. */
    fun combineString(separator: String, vararg parts: String?) = parts.filterNot { it.isNullOrEmpty() }.joinToString(separator)
}

object JsonKit {
    private val gson = Gson()
    @JvmStatic
    fun getInstance() = gson
    @JvmStatic
    fun parseToJson(any: Any?): String = gson.toJson(any)
}
