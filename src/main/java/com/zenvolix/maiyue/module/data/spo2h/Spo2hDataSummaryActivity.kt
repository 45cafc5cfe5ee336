/*
 * Shows SpO2 readings by day, week, month or year, with one chart per tab. Four calendars start at
 * the caller's day, and each holds its own tab's position. onSetDate starts the selected tab's
 * fetch, writes the period label and disables the next button at the current period. Tab switches,
 * the arrows and the date label all lead back to onSetDate, and chart taps go to setTouchInfo with
 * a type code per chart. The first load comes from doExtra.
 */
package com.zenvolix.maiyue.module.data.spo2h

import com.zenvolix.maiyue.module.data.temperature.TemperatureDataSummaryXtActivity.Companion.TemperatureDataAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.Spo2hPoint
import com.zenvolix.maiyue.tools.forString
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import java.util.Calendar
import kotlinx.coroutines.Job

/**
 * SpO2 by day, week, month and year; the helper in this package loads each tab's chart and
 * summary. All four periods start at the day the caller hands over ("arg2").
 */
class Spo2hDataSummaryActivity : CommonActivity() {

    companion object {
        /**
         * "arg2" sets the starting day of all four calendars; "arg1" carries hasData.
         */
        fun showContent(context: Context, hasData: Boolean, latestDateWithData: Long) {
            context.startActivity(Intent(context, Spo2hDataSummaryActivity::class.java).apply {
                putExtra("arg1", hasData)
                putExtra("arg2", latestDateWithData)
            })
        }
    }

    /**
     * It is set once at construction and never moved, so the current-period checks compare against
     * the moment the screen was created.
     */
    private val nowCalendar: Calendar = Calendar.getInstance()
    /**
     * These calendars are public and mutable so code outside the class can move each tab's period,
     * and each tab keeps its own position.
     */
    val dayCalendar: Calendar = Calendar.getInstance()
    val weekCalendar: Calendar = Calendar.getInstance()
    val monthCalendar: Calendar = Calendar.getInstance()
    val yearCalendar: Calendar = Calendar.getInstance()
    var loadChartJob: Job? = null
    /**
     * The temperature package's adapter is reused for this list.
     */
    lateinit var adapter: TemperatureDataAdapter

    override fun setViewLayout() = R.layout.activity_spo2h_data_summary

    override fun initialize() {
        setAppBarTitle(R.string.spo2h)
        // A missing "arg2" starts every period at now.
        val time = intent.getLongExtra("arg2", System.currentTimeMillis())
        // All four start at the same instant, so switching tabs first shows the period that
        // contains that day.
        listOf(dayCalendar, weekCalendar, monthCalendar, yearCalendar).forEach { it.timeInMillis = time }
        adapter = TemperatureDataAdapter(this)
        findViewById<RecyclerView>(R.id.spo2hDataList).adapter = adapter
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The container's children must be in tab order, since child i is shown only when
                // tab i is selected.
                val container = findViewById<FrameLayout>(R.id.chartViewContainer)
                for (i in 0 until container.childCount) {
                    container.getChildAt(i).visibility = if (i == tab.position) View.VISIBLE else View.GONE
                }
                // Every tab switch reloads the newly selected tab.
                onSetDate()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        findViewById<ImageView>(R.id.previousDate).setOnClickListener { previous() }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener { next() }
        findViewById<TextView>(R.id.selectedDate).setOnClickListener { pickDate() }
        // The type code is the one setTouchInfo formats by: 1 for day, 7 for week, 30 for month
        // and 12 for year.
        fun touchListener(type: Int) = object : OnChartValueSelectedListener {
            // An entry whose data is not a Spo2hPoint is shown like an empty selection.
            override fun onValueSelected(e: Entry, h: Highlight) = setTouchInfo(e.data as? Spo2hPoint, type)
            override fun onNothingSelected() = setTouchInfo(null, type)
        }
        findViewById<BarChart>(R.id.chartDaily).setOnChartValueSelectedListener(touchListener(1))
        findViewById<CandleStickChart>(R.id.chartWeekly).setOnChartValueSelectedListener(touchListener(7))
        findViewById<CandleStickChart>(R.id.chartMonthly).setOnChartValueSelectedListener(touchListener(30))
        findViewById<CandleStickChart>(R.id.chartYearly).setOnChartValueSelectedListener(touchListener(12))
    }

    override fun doExtra() {
        onSetDate()
    }

    /** Loads the selected tab's period and shows it, with next disabled at the current period. */
    fun onSetDate() {
        // Positions 0, 1 and 2 are day, week and month. Any other position, including -1 when no
        // tab is selected, falls to the year.
        val (text, isCurrent) = when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> {
                fetchDailyData()
                TimeKit.toPatternString(dayCalendar, "yyyy-MM-dd") to TimeKit.isSameDay(nowCalendar, dayCalendar)
            }
            1 -> {
                fetchWeeklyData()
                // It works on a copy, so whatever setToMin and setToMax do to their argument stays
                // off weekCalendar.
                val week = Calendar.getInstance().apply { timeInMillis = weekCalendar.timeInMillis }
                val start = TimeKit.toPatternString(TimeKit.setToMin(week, Calendar.DAY_OF_WEEK), "yyyy-MM-dd")
                val end = TimeKit.toPatternString(TimeKit.setToMax(week, Calendar.DAY_OF_WEEK), "yyyy-MM-dd")
                "$start ~ $end" to TimeKit.isSameWeek(nowCalendar, weekCalendar)
            }
            2 -> {
                fetchMonthlyData()
                val month = TimeKit.toPatternString(monthCalendar, "yyyy-MM")
                // Month and year compare as formatted strings, so a matching label means the
                // current period.
                month to (month == TimeKit.toPatternString(nowCalendar, "yyyy-MM"))
            }
            else -> {
                fetchYearlyData()
                val year = TimeKit.toPatternString(yearCalendar, "yyyy")
                year to (year == TimeKit.toPatternString(nowCalendar, "yyyy"))
            }
        }
        findViewById<TextView>(R.id.selectedDate).text = text
        // The next button is disabled only at the current period, so earlier periods can still
        // step forward.
        findViewById<ImageView>(R.id.nextDate).isEnabled = !isCurrent
    }

    /**
     * Shows a point of the chart: on the day chart (type 1) its time and average, on the others its
     * day (month for the year chart, type 12) and range; no point shows placeholders.
     */
    fun setTouchInfo(point: Spo2hPoint?, type: Int) {
        findViewById<TextView>(R.id.dataPointTime).text = when {
            point == null -> "--:--"
            // Type 1 shows the time of day; types 7 and 30 fall through to month/day.
            type == 1 -> TimeKit.toPatternString(point.recordTime, "HH:mm")
            type == 12 -> TimeKit.toPatternString(point.recordTime, forString(R.string.mm_date_format))
            else -> TimeKit.toPatternString(point.recordTime, "MM/dd")
        }
        findViewById<TextView>(R.id.subModuleData1).text = when {
            point == null -> "--"
            // toInt truncates: an average of 96.7 shows as "96%", and a range of 93.2 to 98.9
            // shows as "93% ~ 98%".
            type == 1 -> "${point.avgValue.toInt()}%"
            else -> "${point.minValue.toInt()}% ~ ${point.maxValue.toInt()}%"
        }
    }
}
