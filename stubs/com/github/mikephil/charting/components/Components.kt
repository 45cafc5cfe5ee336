// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): axes and limit lines.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

/** A horizontal line at limit on the y axis, with its label. */
class LimitLine(val limit: Float, val label: String = "") {
    var lineColor: Int = Color.rgb(0xF4, 0x43, 0x36)
    var lineWidth = 1f
}

/** An axis: its range (NaN follows the data), labels and limit lines. */
open class AxisBase {
    var isEnabled = true
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var labelCount = 5
    var valueFormatter: ValueFormatter? = null
    val limitLines = mutableListOf<LimitLine>()

    fun addLimitLine(line: LimitLine) {
        limitLines.add(line)
    }

    fun removeAllLimitLines() = limitLines.clear()

    fun label(value: Float): String = valueFormatter?.getFormattedValue(value)
        ?: if (value % 1f == 0f) value.toInt().toString() else "%.1f".format(value)
}

class XAxis : AxisBase()

class YAxis : AxisBase()
