/*
 * Colours a run of text and calls a lambda when it is tapped. The companion's setSpan attaches one
 * span from start to end, exclusive at both ends.
 */
package com.zenvolix.maiyue.view

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in a text: coloured, not underlined, running onClick when tapped. */
class AppClickableSpan(private val color: Int, private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        // Replaces the link colour and underline that ClickableSpan draws by default.
        ds.color = color
        ds.isUnderlineText = false
    }

    companion object {
        fun setSpan(spannable: SpannableString, color: Int, start: Int, end: Int, onClick: () -> Unit) =
            spannable.setSpan(AppClickableSpan(color, onClick), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
