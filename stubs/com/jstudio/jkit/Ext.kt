// Stand-in for the jkit utility library's top-level extensions (com.jstudio.jkit, not served by a registry).
package com.jstudio.jkit

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date

fun View.gone() = UIKit.gone(this)
fun View.visible() = UIKit.visible(this)
fun View.invisible() = UIKit.invisible(this)

fun Long.toPatternString(pattern: String) = TimeKit.toPatternString(this, pattern)
fun Calendar.toPatternString(pattern: String) = TimeKit.toPatternString(this, pattern)
fun Date.toPatternString(pattern: String) = TimeKit.toPatternString(this, pattern)

/** The value with [digits] decimals, rounded half up. */
fun round(value: Double, digits: Int = 1): String = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString()
fun round(value: Float, digits: Int = 1) = round(value.toString().toDouble(), digits)
@JvmName("roundOf")
fun Double.round(digits: Int = 1) = round(this, digits)

fun String.toMD5(): String = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun Int?.isNullOrZero() = this == null || this == 0

fun Calendar.getHourOfDay() = get(Calendar.HOUR_OF_DAY)
fun Calendar.setHourOfDay(hour: Int) = set(Calendar.HOUR_OF_DAY, hour)
fun Calendar.setMinute(minute: Int) = set(Calendar.MINUTE, minute)
val Calendar.year get() = get(Calendar.YEAR)
/** 0-based, as Calendar.MONTH. */
@get:JvmName("monthOf")
val Calendar.month get() = get(Calendar.MONTH)
val Calendar.dayOfMonth get() = get(Calendar.DAY_OF_MONTH)
fun Calendar.setToMin(field: Int) = TimeKit.setToMin(this, field)
fun Calendar.setToMax(field: Int) = TimeKit.setToMax(this, field)
fun isSameDay(a: Calendar, b: Calendar) = TimeKit.isSameDay(a, b)
fun isSameWeek(a: Calendar, b: Calendar) = TimeKit.isSameWeek(a, b)
@JvmName("yearOf")
fun getYear(calendar: Calendar) = TimeKit.getYear(calendar)
fun getMonth(calendar: Calendar) = TimeKit.getMonth(calendar)

fun Activity.createPopupWindow(layoutRes: Int) = PopupWindowExt(this, layoutRes)
fun createPopupWindow(context: Context, layoutRes: Int) = PopupWindowExt(context, layoutRes)

/** A wrap-content popup holding one inflated layout; a touch outside closes it. */
class PopupWindowExt(context: Context, layoutRes: Int) : PopupWindow(
        LayoutInflater.from(context).inflate(layoutRes, null),
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    val containerView: View get() = contentView

    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(anchor: View, xOff: Int, yOff: Int, gravity: Int) = showAsDropDown(anchor, xOff, yOff, gravity)
}
