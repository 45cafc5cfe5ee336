package com.zenvolix.maiyue.tools

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A short toast with the failure text; null or empty text shows nothing. */
fun showErrorToast(text: String?) {
    if (!text.isNullOrEmpty()) Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
}

fun showErrorToast(@StringRes text: Int) = showErrorToast(forString(text))

/** A toast in the middle of the screen with the icon above the text, e.g. a done mark. */
fun showIconToast(@StringRes text: Int, @DrawableRes icon: Int) {
    val view = TextView(appContext).apply {
        setText(text)
        gravity = Gravity.CENTER
        compoundDrawablePadding = 8.dp
        setPadding(24.dp, 16.dp, 24.dp, 16.dp)
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
    }
    @Suppress("DEPRECATION")
    Toast(appContext).apply {
        this.view = view
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}
