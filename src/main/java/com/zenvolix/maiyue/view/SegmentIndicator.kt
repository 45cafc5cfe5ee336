package com.zenvolix.maiyue.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A bar of coloured segments with a triangle marking a position on it (0 to 1); no marker when the
 * position is null.
 */
abstract class SegmentIndicator(context: Context, attrs: AttributeSet?, private val colors: IntArray) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected var marker: Float? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val barTop = h * 0.55f
        val w = width.toFloat() / colors.size
        colors.forEachIndexed { i, c ->
            paint.color = c
            canvas.drawRect(i * w + 1, barTop, (i + 1) * w - 1, h, paint)
        }
        marker?.let {
            val x = it.coerceIn(0f, 1f) * width
            paint.color = 0xFF333333.toInt()
            canvas.drawPath(Path().apply { moveTo(x - barTop / 2, 0f); lineTo(x + barTop / 2, 0f); lineTo(x, barTop); close() }, paint)
        }
    }
}

/** Temperature or blood sugar against its normal range: low, normal and high thirds. */
class IndicatorBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SegmentIndicator(context, attrs, intArrayOf(0xFF42A5F5.toInt(), 0xFF66BB6A.toInt(), 0xFFEF5350.toInt())) {

    /** A temperature in °C against 36.0 to 37.3. */
    fun setCurrent(value: Float) = setCurrent(36.0f, 37.3f, value)

    /** value against the normal range low to high; each third of the bar is one range wide. */
    fun setCurrent(low: Float, high: Float, value: Float) {
        val span = (high - low).takeIf { it > 0f } ?: 1f
        marker = (value - low + span) / (3 * span)
    }
}

/** Blood lipid risk level 1 (normal) to 4 (extremely high); other levels show no marker. */
class BloodFatsIndicatorBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SegmentIndicator(context, attrs, intArrayOf(0xFF66BB6A.toInt(), 0xFFFFCA28.toInt(), 0xFFFF7043.toInt(), 0xFFE53935.toInt())) {
    fun setCurrent(level: Int) {
        marker = if (level in 1..4) (level - 0.5f) / 4 else null
    }
}

/** VO2 max level 1 (excellent) to 5 (poor); other levels (6 for none) show no marker. */
class VO2MaxIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SegmentIndicator(context, attrs, intArrayOf(0xFF43A047.toInt(), 0xFF7CB342.toInt(), 0xFFC0CA33.toInt(), 0xFFFFA726.toInt(),
        0xFFE53935.toInt())) {
    fun setIndexLocation(index: Int) {
        marker = if (index in 1..5) (index - 0.5f) / 5 else null
    }
}
