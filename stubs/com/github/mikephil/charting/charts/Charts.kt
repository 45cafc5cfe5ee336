// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): chart views that draw plainly
// the entries, axis labels, limit lines and selection they are given. A touch selects the entry nearest in x.
package com.github.mikephil.charting.charts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

abstract class Chart<D : ChartData<*>> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val density = resources.displayMetrics.density
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }
    protected val area = RectF()
    private var minX = 0f
    private var maxX = 1f
    private var minY = 0f
    private var maxY = 1f
    private var listener: OnChartValueSelectedListener? = null
    private var drawMarkers = false
    var highlighted: Highlight? = null
        private set
    var data: D? = null
        set(value) {
            field = value
            highlighted = null
            invalidate()
        }
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var noDataText = "No data"
    var isTouchEnabled = true

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) {
        listener = l
    }

    /** Draws the selected entry's marker (a vertical line and a dot). */
    fun setDrawMarkers(enabled: Boolean) {
        drawMarkers = enabled
        invalidate()
    }

    fun highlightValue(h: Highlight?) {
        highlighted = h
        invalidate()
    }

    fun clear() {
        data = null
    }

    protected fun px(x: Float) = area.left + (x - minX) / (maxX - minX).coerceAtLeast(1e-6f) * area.width()
    protected fun py(y: Float) = area.bottom - (y - minY) / (maxY - minY).coerceAtLeast(1e-6f) * area.height()

    private fun entries() = data?.dataSets?.flatMapIndexed { i, set -> set.entries.map { i to it } }.orEmpty()

    override fun onDraw(canvas: Canvas) {
        val d = data
        if (d == null || d.entryCount == 0) return drawNoData(canvas)
        val all = entries().map { it.second }
        val lows = all.map { if (it is CandleEntry) it.low else it.y }
        val highs = all.map { if (it is CandleEntry) it.high else it.y }
        val limits = (axisLeft.limitLines + axisRight.limitLines).map { it.limit }
        minX = xAxis.axisMinimum.takeIf { !it.isNaN() } ?: all.minOf { it.x }
        maxX = xAxis.axisMaximum.takeIf { !it.isNaN() } ?: all.maxOf { it.x }
        minY = axisLeft.axisMinimum.takeIf { !it.isNaN() } ?: minOf(lows.minOrNull() ?: 0f, limits.minOrNull() ?: Float.MAX_VALUE)
        maxY = axisLeft.axisMaximum.takeIf { !it.isNaN() } ?: maxOf(highs.maxOrNull() ?: 1f, limits.maxOrNull() ?: -Float.MAX_VALUE)
        if (maxY == minY) { minY -= 1; maxY += 1 }
        if (maxX == minX) { minX -= 1; maxX += 1 }
        val inset = if (this is BarChart || this is CandleStickChart) (maxX - minX) / (all.size.coerceAtLeast(2) * 2) else 0f
        minX -= inset; maxX += inset
        area.set(paddingLeft + 32 * density, paddingTop + 8 * density, width - paddingRight - 8 * density,
            height - paddingBottom - 18 * density)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = density
        paint.pathEffect = null
        paint.color = Color.LTGRAY
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint)
        paint.color = Color.DKGRAY
        if (xAxis.isEnabled) for (i in 0 until xAxis.labelCount) {
            val x = minX + inset + (maxX - minX - 2 * inset) * i / (xAxis.labelCount - 1).coerceAtLeast(1)
            val text = xAxis.label(x)
            canvas.drawText(text, px(x) - paint.measureText(text) / 2, height - paddingBottom - 4 * density, paint)
        }
        if (axisLeft.isEnabled) for (i in 0 until axisLeft.labelCount) {
            val y = minY + (maxY - minY) * i / (axisLeft.labelCount - 1).coerceAtLeast(1)
            canvas.drawText(axisLeft.label(y), paddingLeft.toFloat(), py(y) + paint.textSize / 3, paint)
        }
        paint.pathEffect = DashPathEffect(floatArrayOf(6 * density, 4 * density), 0f)
        for (line in axisLeft.limitLines + axisRight.limitLines) {
            paint.color = line.lineColor
            paint.strokeWidth = line.lineWidth * density
            canvas.drawLine(area.left, py(line.limit), area.right, py(line.limit), paint)
            canvas.drawText(line.label, area.right - paint.measureText(line.label), py(line.limit) - 2 * density, paint)
        }
        paint.pathEffect = null
        drawData(canvas, d)
        val h = highlighted
        if (drawMarkers && h != null) {
            paint.color = Color.GRAY
            paint.strokeWidth = density
            canvas.drawLine(px(h.x), area.top, px(h.x), area.bottom, paint)
            canvas.drawCircle(px(h.x), py(h.y), 4 * density, paint)
        }
    }

    protected fun drawNoData(canvas: Canvas) {
        paint.color = Color.GRAY
        canvas.drawText(noDataText, width / 2f - paint.measureText(noDataText) / 2, height / 2f, paint)
    }

    protected abstract fun drawData(canvas: Canvas, data: D)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchEnabled || area.width() <= 0f) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val nearest = entries().minByOrNull { kotlin.math.abs(px(it.second.x) - event.x) }
            if (nearest == null) {
                highlightValue(null)
                listener?.onNothingSelected()
            } else {
                val h = Highlight(nearest.second.x, nearest.second.y, nearest.first)
                highlightValue(h)
                listener?.onValueSelected(nearest.second, h)
            }
        }
        return true
    }
}

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<LineData>(context, attrs) {
    override fun drawData(canvas: Canvas, data: LineData) = data.dataSets.forEach { set: LineDataSet ->
        paint.color = set.color
        paint.strokeWidth = set.lineWidth * resources.displayMetrics.density
        paint.style = Paint.Style.STROKE
        val path = Path()
        set.entries.sortedBy { it.x }.forEachIndexed { i, e ->
            if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y))
        }
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.FILL
        if (set.drawCircles) set.entries.forEach { canvas.drawCircle(px(it.x), py(it.y), paint.strokeWidth * 1.5f, paint) }
    }
}

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<BarData>(context, attrs) {
    override fun drawData(canvas: Canvas, data: BarData) = data.dataSets.forEach { set ->
        val half = (px(data.barWidth) - px(0f)) / 2
        set.entries.forEachIndexed { i, e ->
            paint.color = set.colorAt(i)
            canvas.drawRect(px(e.x) - half, py(e.y), px(e.x) + half, py(0f).coerceAtMost(area.bottom), paint)
        }
    }
}

class CandleStickChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<CandleData>(context, attrs) {
    override fun drawData(canvas: Canvas, data: CandleData) = data.dataSets.forEach { set ->
        set.entries.forEachIndexed { i, e: CandleEntry ->
            paint.color = set.colorAt(i)
            paint.strokeWidth = resources.displayMetrics.density
            canvas.drawLine(px(e.x), py(e.high), px(e.x), py(e.low), paint)
            val half = 3 * resources.displayMetrics.density
            canvas.drawRect(px(e.x) - half, py(maxOf(e.open, e.close)), px(e.x) + half, py(minOf(e.open, e.close)) + 1, paint)
        }
    }
}

class ScatterChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<ScatterData>(context, attrs) {
    override fun drawData(canvas: Canvas, data: ScatterData) = data.dataSets.forEach { set ->
        paint.color = set.color
        set.entries.forEach { canvas.drawCircle(px(it.x), py(it.y), 4 * resources.displayMetrics.density, paint) }
    }
}

/** Slices in proportion to the entries' values, in the data set's colours, around centerText. */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    var centerText: CharSequence = ""
    var holeRadiusPercent = 0.6f

    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSets?.firstOrNull()
        val total = set?.entries?.sumOf { it.value.toDouble() }?.toFloat() ?: 0f
        if (set == null || total <= 0f) return drawNoData(canvas)
        val r = minOf(width, height) / 2f * 0.9f
        area.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        var start = -90f
        set.entries.forEachIndexed { i, e ->
            paint.color = set.colorAt(i)
            canvas.drawArc(area, start, e.value / total * 360f, true, paint)
            start += e.value / total * 360f
        }
        paint.color = Color.WHITE
        canvas.drawCircle(width / 2f, height / 2f, r * holeRadiusPercent, paint)
        paint.color = Color.DKGRAY
        val text = centerText.toString()
        canvas.drawText(text, width / 2f - paint.measureText(text) / 2, height / 2f + paint.textSize / 3, paint)
    }

    override fun drawData(canvas: Canvas, data: PieData) {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = false
}
