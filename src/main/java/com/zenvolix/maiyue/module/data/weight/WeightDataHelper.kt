package com.zenvolix.maiyue.module.data.weight

import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CalendarDialogFragment
import com.zenvolix.maiyue.entity.WeightItem
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.safeCancel
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.round
import java.util.Calendar
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/** Moves the selected tab's week, month or year back by one and reloads. */
fun previous(activity: WeightDataSummaryXtActivity) = activity.shift(-1)

/** Moves the selected tab's week, month or year on by one and reloads. */
fun next(activity: WeightDataSummaryXtActivity) = activity.shift(1)

private fun WeightDataSummaryXtActivity.shift(step: Int) {
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> weekCalendar.add(Calendar.WEEK_OF_YEAR, step)
        1 -> monthCalendar.add(Calendar.MONTH, step)
        else -> yearCalendar.add(Calendar.YEAR, step)
    }
    onSetDate()
}

/** Picks a day for the week or month tab in the calendar; the year tab has no picker. */
fun pickDate(activity: WeightDataSummaryXtActivity) {
    val tab = activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
    if (tab == 2) return
    val cal = if (tab == 0) activity.weekCalendar else activity.monthCalendar
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    val selected = com.haibin.calendarview.Calendar()
    selected.year = cal.get(Calendar.YEAR)
    selected.month = cal.get(Calendar.MONTH) + 1
    selected.day = cal.get(Calendar.DAY_OF_MONTH)
    CalendarDialogFragment.newSelectedDateDialog("weight", uid, selected) {
        cal.set(it.year, it.month - 1, it.day)
        activity.onSetDate()
    }.show(activity.supportFragmentManager, null)
}

/** The week's daily weights, one point per weekday (0 = Monday). */
fun fetchWeeklyData(activity: WeightDataSummaryXtActivity) =
    activity.fetchWeight("/measure/getWeekly", activity.weekCalendar, R.id.chartWeekly) {
        (it.get(Calendar.DAY_OF_WEEK) + 5) % 7
    }

/** The month's daily weights, one point per day (0 = the 1st). */
fun fetchMonthlyData(activity: WeightDataSummaryXtActivity) =
    activity.fetchWeight("/measure/getMonthly", activity.monthCalendar, R.id.chartMonthly) {
        it.get(Calendar.DAY_OF_MONTH) - 1
    }

/** The year's monthly weights, one point per month (0 = January). */
fun fetchYearlyData(activity: WeightDataSummaryXtActivity) =
    activity.fetchWeight("/measure/getYearly", activity.yearCalendar, R.id.chartYearly) {
        it.get(Calendar.MONTH)
    }

/**
 * Loads the period around cal into the chart, the trend list (highest, lowest, their difference)
 * and the touch info (the latest point); a failed request shows the period empty.
 */
private fun WeightDataSummaryXtActivity.fetchWeight(path: String, cal: Calendar, chartId: Int, xOf: (Calendar) -> Int) {
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    loadChartJob.safeCancel()
    loadChartJob = rxLifeScope.launch {
        val list = getRequest(
            path,
            hashMapOf("uid" to uid, "measureItemType" to "weight", "date" to TimeKit.toPatternString(cal, "yyyy-MM-dd")),
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<WeightItem>() {}).tryAwait().orEmpty()
        val day = Calendar.getInstance()
        val entries = list.map {
            day.timeInMillis = it.recordTime
            Entry(xOf(day).toFloat(), it.weight.toFloat(), it)
        }
        findViewById<LineChart>(chartId).apply {
            data = LineData(LineDataSet(entries, ""))
            invalidate()
        }
        val max = list.maxOfOrNull { it.weight }
        val min = list.minOfOrNull { it.weight }
        trendAdapter.setData(if (max == null || min == null) null else listOf(max, min, max - min))
        val last = list.lastOrNull()
        if (last == null) setTouchInfo("--:--", "--")
        else setTouchInfo(TimeKit.toPatternString(last.recordTime, "MM-dd"), round(last.weight, 1))
    }
}
