package com.zenvolix.maiyue.tools

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenvolix.maiyue.common.CommonApp

/** The application context, for helpers called outside any screen. */
internal val appContext: Context get() = CommonApp.obtain()

fun forString(@StringRes id: Int): String = appContext.getString(id)

@JvmName("forStringExt")
fun Int.forString(): String = forString(this)

fun forColor(@ColorRes id: Int): Int = ContextCompat.getColor(appContext, id)

@JvmName("forColorExt")
fun Int.forColor(): Int = forColor(this)

/** dp to pixels, e.g. 2f.dp for a 2 dp stroke. */
val Float.dp: Float get() = this * Resources.getSystem().displayMetrics.density

val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** The text drawn scale times the size of the text around it, e.g. a value before its unit. */
fun createScaleFontSpan(text: String, scale: Float = 1.4f): CharSequence =
    SpannableString(text).apply { setSpan(RelativeSizeSpan(scale), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

@JvmName("createScaleFontSpanExt")
fun String.createScaleFontSpan(scale: Float = 1.4f): CharSequence = createScaleFontSpan(this, scale)
