package com.zenvolix.maiyue.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView inside a scrolling page: while the page itself can still scroll, it keeps the
 * touches; at its ends it lets the outer view scroll on.
 */
class NestedScrollWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) lastY = event.y
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            val down = event.y < lastY
            parent?.requestDisallowInterceptTouchEvent(canScrollVertically(if (down) 1 else -1))
            lastY = event.y
        }
        return super.onTouchEvent(event)
    }
}
