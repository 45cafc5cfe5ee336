package com.zenvolix.maiyue.module.data.sport

import android.view.View
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CalendarDialogFragment
import com.zenvolix.maiyue.entity.VO2MaxItem
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.safeCancel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import java.util.Calendar
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

private fun MaxOxygenUptakeActivity.selectedCalendar() =
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> dayCalendar
        1 -> weekCalendar
        2 -> monthCalendar
        else -> yearCalendar
    }

private val calendarFields = intArrayOf(Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR)

/** Moves the selected tab's day, week, month or year back by one and reloads. */
fun previous(activity: MaxOxygenUptakeActivity) = activity.shift(-1)

/** Moves the selected tab's day, week, month or year on by one and reloads. */
fun next(activity: MaxOxygenUptakeActivity) = activity.shift(1)

private fun MaxOxygenUptakeActivity.shift(step: Int) {
    val tab = findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition.coerceIn(0, 3)
    selectedCalendar().add(calendarFields[tab], step)
    onSetDate()
}

/** Picks a day for the day, week or month tab in the calendar; the year tab has no picker. */
fun pickDate(activity: MaxOxygenUptakeActivity) {
    if (activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 3) return
    val cal = activity.selectedCalendar()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    val selected = com.haibin.calendarview.Calendar()
    selected.year = cal.get(Calendar.YEAR)
    selected.month = cal.get(Calendar.MONTH) + 1
    selected.day = cal.get(Calendar.DAY_OF_MONTH)
    CalendarDialogFragment.newSelectedDateDialog("oxygen_uptake", uid, selected) {
        cal.set(it.year, it.month - 1, it.day)
        activity.onSetDate()
    }.show(activity.supportFragmentManager, null)
}

/** The day's values by hour. */
fun fetchDailyData(activity: MaxOxygenUptakeActivity) =
    activity.fetchVO2Max("/measure/getDaily", activity.dayCalendar, R.id.chartDaily, 1) { it.get(Calendar.HOUR_OF_DAY) }

/** The week's values by weekday (0 = Monday). */
fun fetchWeeklyData(activity: MaxOxygenUptakeActivity) =
    activity.fetchVO2Max("/measure/getWeekly", activity.weekCalendar, R.id.chartWeekly, 7) {
        (it.get(Calendar.DAY_OF_WEEK) + 5) % 7
    }

/** The month's values by day (0 = the 1st). */
fun fetchMonthlyData(activity: MaxOxygenUptakeActivity) =
    activity.fetchVO2Max("/measure/getMonthly", activity.monthCalendar, R.id.chartMonthly, 30) { it.get(Calendar.DAY_OF_MONTH) - 1 }

/** The year's values by month (0 = January). */
fun fetchYearlyData(activity: MaxOxygenUptakeActivity) =
    activity.fetchVO2Max("/measure/getYearly", activity.yearCalendar, R.id.chartYearly, 12) { it.get(Calendar.MONTH) }

/**
 * Loads the VO2 max values of the period around cal into the chart and shows the latest one as
 * touch info; type is the period setTouchInfo formats (1, 7, 30, 12).
 */
private fun MaxOxygenUptakeActivity.fetchVO2Max(path: String, cal: Calendar, chartId: Int, type: Int, xOf: (Calendar) -> Int) {
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    loadChartJob.safeCancel()
    loadChartJob = execute(rxLifeScope,
        {
            val list = getRequest(
                path,
                hashMapOf("uid" to uid, "measureItemType" to "oxygen_uptake", "date" to TimeKit.toPatternString(cal, "yyyy-MM-dd")),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<VO2MaxItem>() {}).await()
            val time = Calendar.getInstance()
            val entries = list.map {
                time.timeInMillis = it.recordTime
                BarEntry(xOf(time).toFloat(), it.vo2Max.toFloat(), it)
            }
            findViewById<BarChart>(chartId).apply {
                data = BarData(BarDataSet(entries, ""))
                invalidate()
            }
            setTouchInfo(list.lastOrNull(), type)
        },
        {
            setTouchInfo(null, type)
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).visible()
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).gone()
        }
    )
}
