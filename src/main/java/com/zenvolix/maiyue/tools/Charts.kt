package com.zenvolix.maiyue.tools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.gson.JsonParser
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.BloodSugarSummary
import com.zenvolix.maiyue.entity.HrListVo
import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.entity.SleepListVo
import com.zenvolix.maiyue.entity.Spo2hPoint
import com.zenvolix.maiyue.entity.Sport
import com.zenvolix.maiyue.entity.SportDiagram
import com.zenvolix.maiyue.entity.SportMinute
import com.zenvolix.maiyue.entity.Temperature
import com.zenvolix.maiyue.entity.WeightItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val BLUE = 0xFF2E7DF6.toInt()
private const val GREEN = 0xFF4CAF50.toInt()
private const val ORANGE = 0xFFFF9800.toInt()
private const val RED = 0xFFF44336.toInt()
private const val DAY = 24 * 3600_000L

private fun formatter(block: (Float) -> String) = object : ValueFormatter() {
    override fun getFormattedValue(value: Float) = block(value)
}

private fun Calendar.dayStart(): Long = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

/** Hours since the start of day's date, e.g. 07:30 gives 7.5. */
private fun hourOf(day: Calendar, time: Long) = (time - day.dayStart()) / 3600_000f

/** A day axis from 0 to 24 h, labelled every 6 h. */
private fun Chart<*>.dayAxis() = xAxis.run {
    axisMinimum = 0f; axisMaximum = 24f; labelCount = 5
    valueFormatter = formatter { "%02d:00".format(it.toInt()) }
}

/**
 * The slot of time in a period of count slots anchored at calendar: the day of its week (7, from
 * Monday), the day of its month (30) or the month of its year (12). Slots are labelled accordingly.
 */
private fun slotOf(calendar: Calendar, count: Int, time: Long): Float {
    val c = Calendar.getInstance().apply { timeInMillis = time }
    return when (count) {
        7 -> ((time - getWeekFirstDayTime(calendar)) / DAY).toFloat()
        12 -> c.get(Calendar.MONTH).toFloat()
        else -> (c.get(Calendar.DAY_OF_MONTH) - 1).toFloat()
    }
}

private fun Chart<*>.periodAxis(calendar: Calendar, count: Int) = xAxis.run {
    val slots = if (count == 7 || count == 12) count else calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    axisMinimum = 0f; axisMaximum = slots - 1f; labelCount = if (count == 7) 7 else if (count == 12) 6 else 5
    val weekStart = getWeekFirstDayTime(calendar)
    val dayFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
    valueFormatter = formatter { if (count == 7) dayFormat.format(weekStart + it.toLong() * DAY) else "${it.toInt() + 1}" }
}

/** Touching the chart keeps the scroll view from scrolling, so a finger can move the selection. */
@SuppressLint("ClickableViewAccessibility")
private fun Chart<*>.holdScroll(scrollView: NestedScrollView?) = setOnTouchListener { _, event ->
    scrollView?.requestDisallowInterceptTouchEvent(event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)
    false
}

/** A small chart on a card: no touch, no y labels. */
private fun Chart<*>.cardStyle() {
    isTouchEnabled = false
    axisLeft.isEnabled = false
    noDataText = ""
}

private fun lineSet(entries: List<Entry>, color: Int = BLUE) = LineDataSet(entries.sortedBy { it.x }, null).apply { this.color = color }

fun setHomeDataWeightChartStyle(context: Context, chart: LineChart) = chart.cardStyle()

/** The weights of the week up to day, one point per reading on its day (-6 to 0). */
fun fillHomeWeightChartData(day: Calendar, list: List<WeightItem>, context: Context, chart: LineChart) {
    chart.xAxis.apply { axisMinimum = -6f; axisMaximum = 0f; labelCount = 7 }
    val dayFormat = SimpleDateFormat("M/d", Locale.getDefault())
    chart.xAxis.valueFormatter = formatter { dayFormat.format(day.timeInMillis + it.toLong() * DAY) }
    chart.data = LineData(lineSet(list.map { Entry(Math.floorDiv(it.recordTime - day.dayStart(), DAY).toFloat(), it.weight.toFloat(), it) }))
}

fun setHomeDataHrChartStyle(context: Context, chart: LineChart) {
    chart.cardStyle()
    chart.dayAxis()
}

/** The heart rates of day over its 24 hours. */
fun fillHomeHrChartData(day: Calendar, list: List<HrListVo>, context: Context, chart: LineChart) {
    chart.data = LineData(lineSet(list.map { Entry(hourOf(day, it.recordTime), it.heartRate.toFloat(), it) }, RED)
        .apply { drawCircles = false })
}

fun setHomePPgPieChartStyle(context: Context, chart: PieChart) = chart.cardStyle()

/** Normal (green) against abnormal (orange) PPG measurements. */
fun fillHomePPgPieChartData(entries: MutableList<PieEntry>, chart: PieChart) {
    chart.data = PieData(PieDataSet(entries, null).apply { colors = listOf(GREEN, ORANGE) })
}

fun setEcgCountPieChartStyle(context: Context, chart: PieChart) {
    chart.isTouchEnabled = false
    chart.holeRadiusPercent = 0.55f
}

/** One slice per ECG result; with no record at all, a grey ring. */
fun fillEcgCountData(entries: MutableList<PieEntry>, chart: PieChart, hasData: Boolean) {
    chart.data = if (hasData) {
        PieData(PieDataSet(entries, null).apply {
            colors = listOf(GREEN, 0xFF8BC34A.toInt(), RED, ORANGE, 0xFFFFC107.toInt(), 0xFF9C27B0.toInt(), 0xFF3F51B5.toInt(),
                0xFF00BCD4.toInt(), 0xFF795548.toInt(), Color.GRAY, 0xFF607D8B.toInt())
        })
    } else PieData(PieDataSet(listOf(PieEntry(1f)), null).apply { color = Color.LTGRAY })
}

/**
 * Draws a night's sleep stages on the view's background: one bar per stage, the deeper the stage the
 * taller and darker; "got up" stages (state 4) only when openGetUp.
 */
fun fillSleepDurationDailyChartData(openGetUp: Boolean, list: List<SleepListVo>, chart: View) {
    val stages = list.flatMap { night ->
        runCatching {
            JsonParser.parseString(night.sleepLine ?: "[]").asJsonArray.map {
                val o = it.asJsonObject
                Triple(o["startTime"].asLong, o["endTime"].asLong, o["state"].asInt)
            }
        }.getOrDefault(emptyList())
    }.filter { openGetUp || it.third != 4 }
    chart.background = SleepStageDrawable(stages)
}

private class SleepStageDrawable(val stages: List<Triple<Long, Long, Int>>) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colors = intArrayOf(0xFFFFC107.toInt(), 0xFF90CAF9.toInt(), 0xFF1565C0.toInt(), 0xFF7E57C2.toInt(), RED)
    private val heights = floatArrayOf(0.25f, 0.5f, 1f, 0.75f, 0.25f)

    override fun draw(canvas: Canvas) {
        val start = stages.minOfOrNull { it.first } ?: return
        val span = ((stages.maxOf { it.second }) - start).coerceAtLeast(1).toFloat()
        val b = bounds
        stages.forEach { (from, to, state) ->
            val i = state.coerceIn(0, 4)
            paint.color = colors[i]
            canvas.drawRect(b.left + (from - start) / span * b.width(), b.bottom - heights[i] * b.height(),
                b.left + (to - start) / span * b.width(), b.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/** The last 30 days, with the normal range (3.9 to 7.8 mmol/L) marked. */
fun setBloodSugarLast30DaysChartStyle(chart: ScatterChart, scrollView: NestedScrollView) {
    chart.holdScroll(scrollView)
    chart.xAxis.apply { axisMinimum = -29f; axisMaximum = 0f }
    val dayFormat = SimpleDateFormat("MM/dd", Locale.getDefault())
    chart.xAxis.valueFormatter = formatter { dayFormat.format(System.currentTimeMillis() + it.toLong() * DAY) }
    chart.axisLeft.axisMinimum = 0f
    chart.axisLeft.addLimitLine(LimitLine(3.9f, "3.9"))
    chart.axisLeft.addLimitLine(LimitLine(7.8f, "7.8"))
}

/** One dot per reading on its day: green normal, blue low, red high. */
fun fillBloodSugarLast30DaysChartData(context: Context, list: ArrayList<BloodSugarSummary.BsItem>, chart: ScatterChart) {
    val today = Calendar.getInstance().dayStart()
    fun set(grade: String?, color: Int) = ScatterDataSet(list.filter { it.gradeCode == grade || (grade == "BS_NORMAL" &&
            it.gradeCode != "BS_LOW" && it.gradeCode != "BS_HIGH") }.map {
        Entry(Math.floorDiv((it.recordTime ?: 0L) - today, DAY).toFloat(), it.ghb.toFloat(), it)
    }, grade).apply { this.color = color }
    chart.data = ScatterData(set("BS_NORMAL", GREEN), set("BS_LOW", BLUE), set("BS_HIGH", RED))
}

fun setPPGChartStyle(context: Context, chart: LineChart, scrollView: NestedScrollView) {
    chart.holdScroll(scrollView)
    chart.axisLeft.isEnabled = false
}

fun setPpgHrLineChartStyle(context: Context, chart: LineChart, scrollView: NestedScrollView) = chart.holdScroll(scrollView)

/** The PPG waveform, green when the result is normal, orange otherwise. */
fun fillPPGChartData(gradeCode: Int?, ppg1Array: List<Double>, context: Context, chart: LineChart) {
    val color = if (gradeCode == com.zenvolix.maiyue.entity.HeartGradeEnum.NORMAL.gradeCode) GREEN else ORANGE
    chart.data = LineData(lineSet(ppg1Array.mapIndexed { i, v -> Entry(i.toFloat(), v.toFloat()) }, color)
        .apply { drawCircles = false; lineWidth = 1f })
}

/** The heart rate of each interval of frequency seconds, the axis in minutes. */
fun fillPpgHrLineChartData(context: Context, frequency: Int, list: MutableList<Double>, chart: LineChart) {
    chart.xAxis.valueFormatter = formatter { "${(it / 60).toInt()}'" }
    chart.data = LineData(lineSet(list.mapIndexed { i, v -> Entry(i * frequency.toFloat(), v.toFloat(), v) }, RED))
}

/** The day's blood oxygen readings per hour, 90 % marked as the low limit. */
fun fillSpo2hDailyChartData(day: Calendar, list: List<Spo2hPoint>, context: Context, chart: BarChart) {
    chart.dayAxis()
    chart.spo2Axis()
    chart.data = BarData(BarDataSet(list.map { BarEntry(hourOf(day, it.recordTime), it.avgValue.toFloat(), it) }, null)
        .apply { color = BLUE }).apply { barWidth = 0.4f }
}

/** Each day's (or month's) lowest to highest blood oxygen over the period of count slots. */
fun fillSpo2hMultiDaysChartData(calendar: Calendar, list: List<Spo2hPoint>, count: Int, context: Context, chart: CandleStickChart) {
    chart.periodAxis(calendar, count)
    chart.spo2Axis()
    chart.data = CandleData(CandleDataSet(list.map {
        val x = slotOf(calendar, count, it.recordTime)
        CandleEntry(x, it.maxValue.toFloat(), it.minValue.toFloat(), it.minValue.toFloat(), it.maxValue.toFloat(), it)
    }, null).apply { color = BLUE })
}

private fun Chart<*>.spo2Axis() = axisLeft.apply { axisMinimum = 70f; axisMaximum = 100f; removeAllLimitLines(); addLimitLine(LimitLine(90f, "90")) }

private fun Chart<*>.temperatureAxis() = axisLeft.apply {
    axisMinimum = 35f; axisMaximum = 42f; labelCount = 8
    removeAllLimitLines(); addLimitLine(LimitLine(37.3f, "37.3"))
}

fun setXtTemperatureDailyChartStyle(context: Context, chart: LineChart, scrollView: NestedScrollView) {
    chart.holdScroll(scrollView)
    chart.dayAxis()
    chart.temperatureAxis()
}

fun setTemperatureMultiDaysChartStyle(context: Context, chart: CandleStickChart, scrollView: NestedScrollView) {
    chart.holdScroll(scrollView)
    chart.temperatureAxis()
}

/** The day's temperatures over its 24 hours; each point carries its Temperature. */
fun fillXtTemperatureDailyChartData(day: Calendar, list: List<Temperature>, context: Context, chart: LineChart) {
    chart.data = LineData(lineSet(list.map { Entry(hourOf(day, it.recordTime), it.avgValue.toFloat(), it) }, ORANGE))
}

/** Each day's (or month's) lowest to highest temperature over the period of count slots. */
fun fillTemperatureMultiDaysChartData(calendar: Calendar, list: List<Temperature>, count: Int, context: Context, chart: CandleStickChart) {
    chart.periodAxis(calendar, count)
    chart.data = CandleData(CandleDataSet(list.map {
        CandleEntry(slotOf(calendar, count, it.recordTime), it.maxValue.toFloat(), it.minValue.toFloat(),
            it.minValue.toFloat(), it.maxValue.toFloat(), it)
    }, null).apply { color = ORANGE })
}

fun setWeightLineChartStyle(context: Context, chart: LineChart, scrollView: NestedScrollView) = chart.holdScroll(scrollView)

/** A dashed target line at this weight, labelled. */
fun Float.buildWeightTargetLimitLine(label: String, context: Context): LimitLine = LimitLine(this, label).apply { lineColor = GREEN }

/** The week's steps, with the daily target marked. */
fun setSportSubModuleChartStyle(context: Context, chart: BarChart, scrollView: NestedScrollView, target: Int) {
    chart.holdScroll(scrollView)
    chart.axisLeft.apply { axisMinimum = 0f; removeAllLimitLines(); addLimitLine(LimitLine(target.toFloat(), "$target")) }
}

/** One bar per day of calendar's week, Monday first. */
fun fillSportSubModuleChartData(calendar: Calendar, list: ArrayList<Sport>, context: Context, chart: BarChart) {
    chart.periodAxis(calendar, 7)
    chart.data = BarData(BarDataSet(list.map { BarEntry(slotOf(calendar, 7, it.recordTime), it.step.toFloat(), it) }, null)
        .apply { color = GREEN })
}

fun setVO2MaxMultiDaysChartStyle(context: Context, chart: BarChart, scrollView: NestedScrollView) {
    chart.holdScroll(scrollView)
    chart.axisLeft.axisMinimum = 0f
}

/**
 * The charts of a workout from its minutes: heart rate, pace (minutes per km, from the metres of
 * each minute), cadence (steps per minute) and calories per minute. A chart whose minutes all read
 * 0 is left out.
 */
fun resolveData(context: Context, detail: SingleSportRecordData, minutes: List<SportMinute>): List<SportDiagram> {
    val sorted = minutes.sortedBy { it.recordTime }
    fun diagram(title: Int, unit: Int, values: List<Float>) =
        values.takeIf { v -> v.any { it > 0f } }?.let { v ->
            val read = v.filter { it > 0f }
            SportDiagram(title, unit, v, read.average().toFloat(), read.maxOrNull() ?: 0f)
        }
    return listOfNotNull(
        diagram(R.string.sport_chart_heart_rate, R.string.beats_per_min, sorted.map { it.heartRate.toFloat() }),
        diagram(R.string.sport_chart_pace, R.string.pace_unit, sorted.map { if (it.distance > 0) (1000 / it.distance).toFloat() else 0f }),
        diagram(R.string.sport_chart_cadence, R.string.steps_per_min, sorted.map { it.step.toFloat() }),
        diagram(R.string.sport_chart_calorie, R.string.k_cal, sorted.map { it.calorie.toFloat() }),
    )
}
