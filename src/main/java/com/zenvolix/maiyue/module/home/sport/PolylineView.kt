/*
 * Draws a list of points as a single stroked line scaled to the view's size. setPoints stores the
 * list and invalidates the view. onDraw then maps each point from its data range into the view,
 * keeping the stroke width as a margin on every side.
 */
package com.zenvolix.maiyue.module.home.sport

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Draws the given (x, y) points as one line scaled to fill the view, larger y upwards: an
 * exercise's path (longitude, latitude) or a per-minute diagram (minute, value).
 */
class PolylineView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.parseColor("#FF1E88E5")
    }
    private var points: List<Pair<Double, Double>> = emptyList()

    fun setPoints(points: List<Pair<Double, Double>>) {
        this.points = points
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (points.size < 2) return
        val minX = points.minOf { it.first }
        val minY = points.minOf { it.second }
        // A zero span, as when all x values are equal, becomes 1 so the division stays finite.
        // Those points then sit at the left margin.
        val spanX = (points.maxOf { it.first } - minX).takeIf { it > 0 } ?: 1.0
        val spanY = (points.maxOf { it.second } - minY).takeIf { it > 0 } ?: 1.0
        val pad = paint.strokeWidth
        val w = width - 2 * pad
        val h = height - 2 * pad
        val path = Path()
        points.forEachIndexed { i, (x, y) ->
            val px = (pad + (x - minX) / spanX * w).toFloat()
            // y is flipped, so minY lands at the bottom margin, pad + h. In a 100×60 view with pad
            // 3, the points (0,0) and (10,5) map to (3,57) and (97,3).
            val py = (pad + h - (y - minY) / spanY * h).toFloat()
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
        }
        canvas.drawPath(path, paint)
    }
}
