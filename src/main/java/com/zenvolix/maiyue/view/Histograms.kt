package com.zenvolix.maiyue.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zenvolix.maiyue.entity.BpListVo
import com.zenvolix.maiyue.entity.Spo2hPoint

/**
 * Bars for a few values on a fixed scale, with a dashed reference line; out-of-range bars are red.
 */
abstract class Histogram(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected abstract val scale: ClosedFloatingPointRange<Float>

    /** Each bar as (from, to, out of range), and the reference values. */
    protected var bars: List<Triple<Float, Float, Boolean>> = emptyList()
    protected var lines: List<Float> = emptyList()

    private fun y(v: Float) = height - (v.coerceIn(scale.start, scale.endInclusive) - scale.start) /
            (scale.endInclusive - scale.start) * height

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat() / bars.size.coerceAtLeast(1)
        bars.forEachIndexed { i, (from, to, bad) ->
            paint.color = if (bad) 0xFFE53935.toInt() else 0xFF42A5F5.toInt()
            canvas.drawRect(i * w + w / 4, y(to), (i + 1) * w - w / 4, y(from), paint)
        }
        paint.color = 0xFF9E9E9E.toInt()
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
        lines.forEach { canvas.drawLine(0f, y(it), width.toFloat(), y(it), paint) }
        paint.pathEffect = null
    }
}

/** Each day's average blood pressure as a bar from diastolic to systolic, in mmHg. */
class BloodPressureHistogram @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Histogram(context, attrs) {
    override val scale = 40f..200f

    /** A bar is red when its systolic is above maxSbp or its diastolic below minDbp. */
    fun setBloodPressure(list: List<BpListVo>, maxSbp: Number, minDbp: Number) {
        bars = list.map {
            val sbp = it.avgSbp?.toFloat() ?: 0f
            val dbp = it.avgDbp?.toFloat() ?: 0f
            Triple(dbp, sbp, sbp > maxSbp.toFloat() || dbp < minDbp.toFloat())
        }
        lines = listOf(maxSbp.toFloat(), minDbp.toFloat())
        invalidate()
    }
}

/** Each point's average blood oxygen as a bar, in %; red below minSpo2h. */
class Spo2Histogram @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Histogram(context, attrs) {
    override val scale = 70f..100f

    fun setSpo2List(list: List<Spo2hPoint>, minSpo2h: Number) {
        bars = list.map { Triple(scale.start, it.avgValue.toFloat(), it.avgValue < minSpo2h.toDouble()) }
        lines = listOf(minSpo2h.toFloat())
        invalidate()
    }
}
