/*
 * Extension functions on TemperatureDataSummaryXtActivity page through temperature records by day,
 * week, month or year, chosen by the selected tab. Each tab keeps its own calendar. previous, next
 * and pickDate change only the selected tab's calendar and then call onSetDate. Each fetch
 * function sends the selected family's request for one period. It then fills the summary adapter,
 * that period's chart and the touch info from the response. The fetches share loadChartJob: each
 * cancels the earlier job before storing its own. Any failure goes through onChartLoadFailed, and
 * the loading layout shows while a request runs.
 */
package com.zenvolix.maiyue.module.data.temperature

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CalendarDialogFragment
import com.zenvolix.maiyue.entity.TemperaturePack
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.fillTemperatureMultiDaysChartData
import com.zenvolix.maiyue.tools.fillXtTemperatureDailyChartData
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.safeCancel
import com.github.mikephil.charting.charts.Chart
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.dayOfMonth
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.month
import com.jstudio.jkit.round
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.jstudio.jkit.year
import java.util.Calendar
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

inline fun TemperatureDataSummaryXtActivity.previous() {
    // Tab positions 0, 1 and 2 map to the day, week and month calendars. Any other position falls
    // to the year calendar.
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> {
            // Calendar.add carries into larger fields. Stepping back from March 1 gives the last
            // day of February, not day zero.
            dayCalendar.add(Calendar.DATE, -1)
        }
        1 -> {
            weekCalendar.add(Calendar.WEEK_OF_YEAR, -1)
        }
        2 -> {
            monthCalendar.add(Calendar.MONTH, -1)
        }
        else -> {
            yearCalendar.add(Calendar.YEAR, -1)
        }
    }
    // onSetDate runs only after the calendar has moved, so it reads the new date.
    onSetDate()
}

/**
 * Mirrors previous, stepping one unit forward on the selected tab's calendar.
 */
inline fun TemperatureDataSummaryXtActivity.next() {
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> {
            dayCalendar.add(Calendar.DATE, 1)
        }
        1 -> {
            weekCalendar.add(Calendar.WEEK_OF_YEAR, 1)
        }
        2 -> {
            monthCalendar.add(Calendar.MONTH, 1)
        }
        else -> {
            yearCalendar.add(Calendar.YEAR, 1)
        }
    }
    onSetDate()
}

inline fun TemperatureDataSummaryXtActivity.pickDate() {
    // cal is a reference to the tab's own calendar, so setting it in the dialog callback moves
    // that tab's date in place.
    val cal = when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> {
            dayCalendar
        }
        1 -> {
            weekCalendar
        }
        2 -> {
            monthCalendar
        }
        else -> {
            yearCalendar
        }
    }
    // The year tab has no date dialog, so nothing is built for it even though a calendar was
    // chosen above.
    if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 3) return
    // The dialog needs a family id. Without a selected family, the tap does nothing.
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    val selectedDate = com.haibin.calendarview.Calendar()
    selectedDate.year = cal.year
    selectedDate.month = cal.month + 1
    selectedDate.day = cal.dayOfMonth
    val calendarDialog =
        CalendarDialogFragment.newSelectedDateDialog("tw", uid, selectedDate) {
            // Only year, month and day are set, so the calendar's time-of-day fields keep their
            // old values.
            cal.set(it.year, it.month - 1, it.day)
            onSetDate()
        }
    calendarDialog.show(supportFragmentManager, null)
}

/**
 * A failed load says why and clears the summary, the chart and the touch info, so the previous
 * period's values don't stay under the new date.
 */
fun TemperatureDataSummaryXtActivity.onChartLoadFailed(e: Throwable, chart: Chart<*>) {
    ToastKit.show(e.getErrorMsg())
    // Passing null empties the summary list. This is the same as a response with no summary.
    adapter.setData(null)
    chart.clear()
    setTouchInfo("--:--", "--")
}

inline fun TemperatureDataSummaryXtActivity.fetchDailyData() {
    // With no selected family the function returns before cancelling, so any earlier load keeps
    // running.
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    safeCancel(loadChartJob)
    // REQUEST_NETWORK_FAILED_READ_CACHE asks the network first and reads the cache only if that
    // fails. The no-data tip below follows the adapter's item count, so it depends on the summary
    // rather than the chart points.
    loadChartJob = execute(rxLifeScope, block = {
        val pack = getRequest(
            "/measure/getDaily", hashMapOf(
                "uid" to uid,
                "measureItemType" to "tw",
                "timeScale" to 10,
                "date" to dayCalendar.toPatternString("yyyy-MM-dd")
            ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<TemperaturePack>() {}).await()
        val summary = pack.summary
        val data = pack.valueList ?: arrayListOf()
        adapter.setData(summary?.toListStructure())
        fillXtTemperatureDailyChartData(dayCalendar, data, this@fetchDailyData, findViewById(R.id.chartDaily))
        findViewById<ImageView>(R.id.toFullscreen).visibility = if (data.isNotEmpty() && findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
            // The tab is checked again because it may have changed while the request was running.
            // The fullscreen button appears only for a non-empty daily result that is still on the
            // day tab.
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.noDataTip).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        val latest = data.lastOrNull()
        if (latest == null) {
            // No points gives placeholders, the same ones a failed load leaves.
            setTouchInfo("--:--", "--")
        } else {
            // The last element is taken as the newest reading. It shows its time as HH:mm and its
            // average value.
            setTouchInfo(latest.recordTime.toPatternString("HH:mm"), latest.avgValue.round())
        }
    }, error = {
        onChartLoadFailed(it, findViewById(R.id.chartDaily))
    }, onStart = {
        findViewById<View>(R.id.chartLoadingLayout).visible()
    }, onCompletion = {
        findViewById<View>(R.id.chartLoadingLayout).gone()
    })
}

inline fun TemperatureDataSummaryXtActivity.fetchWeeklyData() {
    // invisible keeps the button's layout space. It runs before the family check, so the button is
    // hidden even when the fetch returns early.
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    safeCancel(loadChartJob)
    // Same flow as the daily fetch, with these differences: the chart is filled for a count of 7,
    // and the no-data tip is always hidden whatever the adapter holds.
    loadChartJob = execute(rxLifeScope, block = {
        val pack = getRequest(
            "/measure/getWeekly", hashMapOf(
                "uid" to uid,
                "measureItemType" to "tw",
                "date" to weekCalendar.toPatternString("yyyy-MM-dd")
            ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<TemperaturePack>() {}).await()
        val summary = pack.summary
        val data = pack.valueList ?: arrayListOf()
        adapter.setData(summary?.toListStructure())
        fillTemperatureMultiDaysChartData(weekCalendar, data, 7, this@fetchWeeklyData, findViewById(R.id.chartWeekly))
        findViewById<TextView>(R.id.noDataTip).gone()
        val latest = data.lastOrNull()
        if (latest == null) {
            setTouchInfo("--:--", "--")
        } else {
            // Multi-day points show a range. A last day with a minimum of 36.2 and a maximum of
            // 37.1 reads "36.2 ~ 37.1" under its MM/dd date.
            setTouchInfo(latest.recordTime.toPatternString("MM/dd"), "${latest.minValue.round()} ~ ${latest.maxValue.round()}")
        }
    }, error = {
        onChartLoadFailed(it, findViewById(R.id.chartWeekly))
    }, onStart = {
        findViewById<View>(R.id.chartLoadingLayout).visible()
    }, onCompletion = {
        findViewById<View>(R.id.chartLoadingLayout).gone()
    })
}

inline fun TemperatureDataSummaryXtActivity.fetchMonthlyData() {
    // Hidden before the family check, as in the weekly fetch.
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    safeCancel(loadChartJob)
    // Same as the weekly fetch but with the monthly endpoint, monthCalendar and a chart count of
    // 30.
    loadChartJob = execute(rxLifeScope, block = {
        val pack = getRequest(
            "/measure/getMonthly", hashMapOf(
                "uid" to uid,
                "measureItemType" to "tw",
                "date" to monthCalendar.toPatternString("yyyy-MM-dd")
            ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<TemperaturePack>() {}).await()
        val summary = pack.summary
        val data = pack.valueList ?: arrayListOf()
        adapter.setData(summary?.toListStructure())
        fillTemperatureMultiDaysChartData(monthCalendar, data, 30, this@fetchMonthlyData, findViewById(R.id.chartMonthly))
        findViewById<TextView>(R.id.noDataTip).gone()
        val latest = data.lastOrNull()
        if (latest == null) {
            setTouchInfo("--:--", "--")
        } else {
            // Shows the last day's minimum to maximum range under its MM/dd date.
            setTouchInfo(latest.recordTime.toPatternString("MM/dd"), "${latest.minValue.round()} ~ ${latest.maxValue.round()}")
        }
    }, error = {
        onChartLoadFailed(it, findViewById(R.id.chartMonthly))
    }, onStart = {
        findViewById<View>(R.id.chartLoadingLayout).visible()
    }, onCompletion = {
        findViewById<View>(R.id.chartLoadingLayout).gone()
    })
}

inline fun TemperatureDataSummaryXtActivity.fetchYearlyData() {
    // The fullscreen button is never shown for the year view.
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    safeCancel(loadChartJob)
    // Same as the weekly fetch but with the yearly endpoint, yearCalendar and a chart count of 12.
    loadChartJob = execute(rxLifeScope, block = {
        val pack = getRequest(
            "/measure/getYearly", hashMapOf(
                "uid" to uid,
                "measureItemType" to "tw",
                "date" to yearCalendar.toPatternString("yyyy-MM-dd")
            ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<TemperaturePack>() {}).await()
        val summary = pack.summary
        val data = pack.valueList ?: arrayListOf()
        adapter.setData(summary?.toListStructure())
        fillTemperatureMultiDaysChartData(yearCalendar, data, 12, this@fetchYearlyData, findViewById(R.id.chartYearly))
        findViewById<TextView>(R.id.noDataTip).gone()
        val latest = data.lastOrNull()
        if (latest == null) {
            setTouchInfo("--:--", "--")
        } else {
            // The date pattern comes from the string resource mm_date_format instead of a fixed
            // pattern. The range text matches the weekly and monthly views.
            setTouchInfo(latest.recordTime.toPatternString(forString(R.string.mm_date_format)), "${latest.minValue.round()} ~ ${latest.maxValue.round()}")
        }
    }, error = {
        onChartLoadFailed(it, findViewById(R.id.chartYearly))
    }, onStart = {
        findViewById<View>(R.id.chartLoadingLayout).visible()
    }, onCompletion = {
        findViewById<View>(R.id.chartLoadingLayout).gone()
    })
}
