package com.zenvolix.maiyue.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * An ECG on paper: a 1 mm grid (bold every 5 mm) and the samples at 25 mm/s and 10 mm/mV, the
 * baseline in the middle. When its width wraps its content, the view is as wide as the record.
 */
class PreEcgDiagram @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val mm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, resources.displayMetrics)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var frequency = 250
    private var samples: List<Float> = emptyList()

    /** frequency samples a second; each sample a number in mV. */
    fun setData(frequency: Int, data: List<*>) {
        this.frequency = frequency.takeIf { it > 0 } ?: 250
        samples = data.map { (it as? Number)?.toFloat() ?: 0f }
        requestLayout()
        invalidate()
    }

    fun clearData() = setData(frequency, emptyList<Float>())

    private val step get() = 25 * mm / frequency

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            setMeasuredDimension(maxOf(measuredWidth, (samples.size * step).toInt()), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        var i = 0
        var x = 0f
        while (x <= width) {
            paint.color = 0x55E57373; paint.strokeWidth = if (i % 5 == 0) 2f else 1f
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            x += mm; i++
        }
        i = 0
        var y = 0f
        while (y <= height) {
            paint.strokeWidth = if (i % 5 == 0) 2f else 1f
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
            y += mm; i++
        }
        if (samples.isEmpty()) return
        paint.color = 0xFF212121.toInt(); paint.strokeWidth = 2f
        val mid = height / 2f
        val path = Path()
        samples.forEachIndexed { n, v -> if (n == 0) path.moveTo(0f, mid - v * 10 * mm) else path.lineTo(n * step, mid - v * 10 * mm) }
        canvas.drawPath(path, paint)
    }
}
