/*
 * Turns horizontal drags into a value that moves in whole steps, and draws ticks around a fixed
 * centre mark for that value. setValue sets the range, step, long-tick interval and starting
 * value. onTouchEvent converts finger travel into a step count, updates currentValue, calls the
 * listener and redraws. onDraw places every tick relative to currentValue, so the mark always sits
 * on it. Until setValue is called, the range is 0 to 100 in steps of 1.
 */
package com.zenvolix.maiyue.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A horizontal ruler dragged under a fixed centre mark: a tick every step, a long labelled tick
 * every count steps. The value under the mark snaps to the step and stays within min and max.
 */
class RulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Steps are one gap apart on screen, and both dragging and drawing use this gap, so one gap of
     * finger travel is one step of value.
     */
    private val gap = 10 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.density; strokeWidth = 2f }
    private var min = 0f
    private var max = 100f
    private var step = 1f
    private var count = 10
    private var lastX = 0f
    private var listener: ((Float) -> Unit)? = null
    var currentValue = 0f
        private set

    fun setValue(min: Float, max: Float, value: Float, step: Float, count: Int) {
        // A step of zero or less would divide by zero in onDraw, so it falls back to 1. A count
        // below 1 becomes 1 so the modulo in onDraw stays defined.
        this.min = min; this.max = max; this.step = step.takeIf { it > 0f } ?: 1f; this.count = count.coerceAtLeast(1)
        currentValue = value.coerceIn(min, max)
        invalidate()
    }

    fun setOnValueChangedListener(listener: (Float) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging left makes the difference positive and raises the value. With density 2
                // (gap 20 px), lastX 100 and x 65, 35 / 20 rounds to 2 steps.
                val steps = ((lastX - event.x) / gap).roundToInt()
                if (steps != 0) {
                    // lastX moves only by the whole steps used, so in the example above the
                    // remaining 5 px carries into the next move.
                    lastX -= steps * gap
                    val value = (currentValue + steps * step).coerceIn(min, max)
                    // At min or max the clamp leaves the value unchanged, so the listener is not
                    // called again.
                    if (value != currentValue) {
                        currentValue = value
                        listener?.invoke(value)
                        invalidate()
                    }
                }
            }
        }
        // Returning true for every event keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val centre = width / 2f
        // first and last are the offsets of min and max in steps from the centre. For example, min
        // 0, max 100, value 30 and step 1 give -30..70, so no tick is drawn outside the range.
        val first = ((min - currentValue) / step).roundToInt()
        val last = ((max - currentValue) / step).roundToInt()
        paint.color = 0xFF9E9E9E.toInt()
        for (n in first..last) {
            val x = centre + n * gap
            if (x < 0 || x > width) continue
            // index counts steps from min, so long ticks fall on min, min + count * step, and so
            // on.
            val index = ((currentValue - min) / step).roundToInt() + n
            val long = index % count == 0
            canvas.drawLine(x, 0f, x, height * if (long) 0.5f else 0.3f, paint)
            if (long) {
                // Whole values lose the decimal point: 40.0 is labelled "40", while 2.5 stays
                // "2.5".
                val text = (min + index * step).let { if (it % 1f == 0f) it.toInt().toString() else it.toString() }
                canvas.drawText(text, x - paint.measureText(text) / 2, height * 0.8f, paint)
            }
        }
        paint.color = 0xFF2E7DF6.toInt()
        canvas.drawLine(centre, 0f, centre, height * 0.6f, paint)
    }
}
