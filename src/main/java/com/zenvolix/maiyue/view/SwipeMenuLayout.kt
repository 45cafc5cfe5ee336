/*
 * Lays out the first child across the full width and the other children in a row past its right
 * edge, then reveals them by scrolling the whole layout horizontally. onInterceptTouchEvent takes
 * over a gesture once it moves more than 8 dp sideways from where it went down. onTouchEvent then
 * keeps the scroll between 0 and the menu width and, on release, snaps fully open or closed.
 */
package com.zenvolix.maiyue.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A list row whose first child is the content and whose other children form a menu (e.g. a delete
 * button) to its right, revealed by swiping the row left.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var downX = 0f
    private var lastX = 0f
    /**
     * This is summed from measured widths on every read, so it is only meaningful after onMeasure.
     */
    private val menuWidth get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0) ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val height = content.measuredHeight
        val exact = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        // Menu children get their natural width and exactly the content's height, so they fill the
        // row's height.
        for (i in 1 until childCount) measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), exact)
        setMeasuredDimension(resolveSize(content.measuredWidth, widthMeasureSpec), height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The content takes the layout's own width, so the menu starts just beyond the right
            // edge.
            val w = if (i == 0) width else child.measuredWidth
            child.layout(x, 0, x + w, height)
            x += w
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) { downX = ev.x; lastX = ev.x }
        // Movements of 8 dp or less stay with the children, so taps on the content or menu still
        // reach them.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && abs(ev.x - downX) > 8 * resources.displayMetrics.density
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // The clamp stops the row from being dragged past the menu or to the right of its
                // rest position.
                scrollTo((scrollX + (lastX - event.x)).toInt().coerceIn(0, menuWidth), 0)
                lastX = event.x
            }
            // The row opens past half the menu width. With a 160 px menu, a scrollX of 90 opens it
            // and 70 closes it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
        }
        return true
    }

    /** Hides the menu at once. */
    fun quickClose() = scrollTo(0, 0)
}
