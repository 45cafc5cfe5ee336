// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): the entries, data sets and
// chart data the app fills its charts with.
package com.github.mikephil.charting.data

import android.graphics.Color

/** A point at x, y; data carries the record the point stands for. */
open class Entry(var x: Float = 0f, var y: Float = 0f, var data: Any? = null)

class BarEntry(x: Float, y: Float, data: Any? = null) : Entry(x, y, data)

/** A range from low to high, with the body from open to close. */
class CandleEntry(x: Float, val high: Float, val low: Float, val open: Float, val close: Float, data: Any? = null) :
    Entry(x, (high + low) / 2, data)

class PieEntry(value: Float, val label: String? = null) : Entry(0f, value) {
    val value: Float get() = y
}

/** Entries drawn in one colour, or one colour per entry when colors is set (pies). */
open class DataSet<T : Entry>(val entries: List<T>, val label: String?) {
    var color: Int = Color.rgb(0x2E, 0x7D, 0xF6)
    var colors: List<Int> = emptyList()
    fun colorAt(index: Int) = if (colors.isEmpty()) color else colors[index % colors.size]
}

class LineDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label) {
    var lineWidth = 2f
    var drawCircles = true
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label)

class CandleDataSet(entries: List<CandleEntry>, label: String?) : DataSet<CandleEntry>(entries, label)

class ScatterDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label)

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label)

open class ChartData<T : DataSet<*>>(val dataSets: List<T>) {
    val entryCount get() = dataSets.sumOf { it.entries.size }
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(sets.toList())

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(sets.toList()) {
    /** Bar width in x units. */
    var barWidth = 0.6f
}

class CandleData(vararg sets: CandleDataSet) : ChartData<CandleDataSet>(sets.toList())

class ScatterData(vararg sets: ScatterDataSet) : ChartData<ScatterDataSet>(sets.toList())

class PieData(set: PieDataSet) : ChartData<PieDataSet>(listOf(set))
