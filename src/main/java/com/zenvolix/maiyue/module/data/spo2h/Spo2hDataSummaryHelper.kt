/*
 * Extension functions on Spo2hDataSummaryActivity that move through day, week, month and year
 * periods of spo2 measurements and load each period into its own chart. The selected tab index
 * picks the calendar: 0 is day, 1 is week, 2 is month, and any other index is year. The previous,
 * next and pickDate functions change that calendar, then call onSetDate. Each fetch function
 * cancels the shared loadChartJob before starting a request, so only the newest load updates the
 * adapter, summary layout, chart and loading overlay.
 */
package com.zenvolix.maiyue.module.data.spo2h

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CalendarDialogFragment
import com.zenvolix.maiyue.entity.Spo2hPack
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.fillSpo2hDailyChartData
import com.zenvolix.maiyue.tools.fillSpo2hMultiDaysChartData
import com.zenvolix.maiyue.tools.safeCancel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.Chart
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.visible
import java.util.Calendar
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/**
 * Steps the selected tab's calendar back one unit. Calendar.add carries over into larger fields,
 * so 1 March minus one day gives the last day of February.
 */
fun Spo2hDataSummaryActivity.previous() {
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> dayCalendar.add(Calendar.DAY_OF_MONTH, -1)
        1 -> weekCalendar.add(Calendar.WEEK_OF_YEAR, -1)
        2 -> monthCalendar.add(Calendar.MONTH, -1)
        else -> yearCalendar.add(Calendar.YEAR, -1)
    }
    // Called only after the calendar has changed, so it sees the new date.
    onSetDate()
}

/**
 * Mirrors previous with +1 on the same calendar fields.
 */
fun Spo2hDataSummaryActivity.next() {
    when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> dayCalendar.add(Calendar.DAY_OF_MONTH, 1)
        1 -> weekCalendar.add(Calendar.WEEK_OF_YEAR, 1)
        2 -> monthCalendar.add(Calendar.MONTH, 1)
        else -> yearCalendar.add(Calendar.YEAR, 1)
    }
    onSetDate()

}

/**
 * The calendar is chosen before the year-tab check below, but it is only used once that check
 * passes.
 */
fun Spo2hDataSummaryActivity.pickDate() {
    val calendar = when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
        0 -> dayCalendar
        1 -> weekCalendar
        2 -> monthCalendar
        else -> yearCalendar
    }
    // The year tab has no date picker
    if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 3) {
        return
    }
    // With no selected family id, no dialog opens. The id goes to the dialog together with the
    // "spo2" item type.
    val family = UserConfigMMKV.selectedFamilyId ?: return

    val calendarInstance = com.haibin.calendarview.Calendar()
    calendarInstance.year = TimeKit.getYear(calendar)
    // The dialog uses 1-based months, while Calendar.set in the callback takes 0-based months. For
    // March, a month of 2 here becomes 3, and the callback subtracts 1 to get back to 2.
    calendarInstance.month = TimeKit.getMonth(calendar) + 1
    calendarInstance.day = TimeKit.getDayOfMonth(calendar)
    val dialog = CalendarDialogFragment.newSelectedDateDialog(
        "spo2",
        family,
        calendarInstance
    ) {
        // Changes the activity's own calendar object picked above. The chosen date therefore
        // persists for later previous/next calls.
        calendar.set(it.year, it.month - 1, it.day)
        onSetDate()
    }
    dialog.show(supportFragmentManager, null)
}

/**
 * A failed load says why and clears the summary, the chart and the touch info, so the previous
 * period's values don't stay under the new date.
 */
private fun Spo2hDataSummaryActivity.onChartLoadFailed(e: Throwable, chart: Chart<*>, type: Int) {
    ToastKit.show(e.getErrorMsg())
    adapter.setData(null)
    chart.clear()
    // type is the same period size that the success path passes: 1, 7, 30 or 12.
    setTouchInfo(null, type)
}

/**
 * Unlike the other fetches, this one does not hide the fullscreen button up front. It decides that
 * only after the data arrives.
 */
fun Spo2hDataSummaryActivity.fetchDailyData() {
    val uid = UserConfigMMKV.selectedFamilyId ?: return

    // Cancelling first keeps an earlier, slower response from drawing over the newly selected
    // period.
    loadChartJob.safeCancel()
    // The four blocks are the load, the failure handler, and the blocks that show and hide the
    // loading overlay.
    loadChartJob = execute(rxLifeScope,
        {
            val params = HashMap<String, Any>()
            params.put("uid", uid)
            params.put("measureItemType", "spo2")
            // Only the daily request sends timeScale.
            params.put("timeScale", 10)
            params.put("date", TimeKit.toPatternString(dayCalendar, "yyyy-MM-dd"))

            // Tries the network first and falls back to a cached response if the network fails. An
            // exception from await goes to the failure block.
            val spo2Pack: Spo2hPack = getRequest(
                "/measure/getDaily", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<Spo2hPack>() {})
                .await()

            val summary = spo2Pack.summary
            // A null value list becomes empty, so the chart fill and lastOrNull handle no data the
            // same way. lastOrNull then yields null.
            val spo2hList = spo2Pack.valueList ?: arrayListOf()
            findViewById<LinearLayout>(R.id.statisticLayout).apply {
                visibility = if (summary == null)
                    View.GONE
                else
                    View.VISIBLE
            }
            // A null summary passes null to the adapter. That is what later decides whether the
            // no-data tip shows.
            adapter.setData(summary?.toListStructure())

            val chartDaily = findViewById<BarChart>(R.id.chartDaily)
            fillSpo2hDailyChartData(
                dayCalendar, spo2hList, this@fetchDailyData, chartDaily
            )

            // The tab is checked again because the user may have switched tabs while the request
            // was in flight. Without data points, the button stays gone.
            findViewById<ImageView>(R.id.toFullscreen).visibility =
                if (spo2hList.isNotEmpty() && findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            findViewById<LinearLayout>(R.id.normalTemperatureRangeHint).visible()
            findViewById<TextView>(R.id.noDataTip).apply {
                // The tip follows the adapter's summary rows, not the chart points. A summary with
                // an empty value list therefore hides the tip.
                visibility = if (adapter.itemCount == 0)
                    View.VISIBLE
                else
                    View.GONE
            }

            // Touch info starts on the latest point, or is cleared when there is none. The 1 marks
            // the daily view.
            setTouchInfo(spo2hList.lastOrNull(),1)
        },
        {
            onChartLoadFailed(it, findViewById(R.id.chartDaily), 1)
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).visible()
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).gone()
        }
    )
}

fun Spo2hDataSummaryActivity.fetchWeeklyData() {
    // Hidden before the family check, so the button is gone even when nothing loads.
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    loadChartJob.safeCancel()
    loadChartJob = execute(rxLifeScope,
        {
            val params = HashMap<String, Any>()
            params.put("uid", uid)
            params.put("measureItemType", "spo2")
            params.put("date", TimeKit.toPatternString(weekCalendar, "yyyy-MM-dd"))

            val spo2Pack: Spo2hPack = getRequest(
                "/measure/getWeekly", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<Spo2hPack>() {})
                .await()

            val summary = spo2Pack.summary
            val spo2hList = spo2Pack.valueList ?: arrayListOf()
            findViewById<LinearLayout>(R.id.statisticLayout).apply {
                visibility = if (summary == null)
                    View.GONE
                else
                    View.VISIBLE
            }
            adapter.setData(summary?.toListStructure())

            val chartWeekly = findViewById<CandleStickChart>(R.id.chartWeekly)
            // Passes 7 as the number of days for a week view.
            fillSpo2hMultiDaysChartData(
                weekCalendar, spo2hList, 7, this@fetchWeeklyData, chartWeekly
            )
            // Multi-day views always hide the no-data tip and the range hint, whatever data came
            // back.
            findViewById<TextView>(R.id.noDataTip).gone()
            findViewById<LinearLayout>(R.id.normalTemperatureRangeHint).gone()
            // Touch info starts on the last point of the week, or is cleared when the list is
            // empty.
            setTouchInfo(spo2hList.lastOrNull(),7)
        },
        {
            onChartLoadFailed(it, findViewById(R.id.chartWeekly), 7)
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).visible()
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).gone()
        }
    )
}

/**
 * Same flow as the weekly load, but driven by monthCalendar and the monthly chart.
 */
fun Spo2hDataSummaryActivity.fetchMonthlyData() {
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    loadChartJob.safeCancel()
    loadChartJob = execute(rxLifeScope,
        {
            val params = HashMap<String, Any>()
            params.put("uid", uid)
            params.put("measureItemType", "spo2")
            params.put("date", TimeKit.toPatternString(monthCalendar, "yyyy-MM-dd"))

            val spo2Pack: Spo2hPack = getRequest(
                "/measure/getMonthly", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<Spo2hPack>() {})
                .await()

            val summary = spo2Pack.summary
            val spo2hList = spo2Pack.valueList ?: arrayListOf()
            findViewById<LinearLayout>(R.id.statisticLayout).apply {
                visibility = if (summary == null)
                    View.GONE
                else
                    View.VISIBLE
            }
            adapter.setData(summary?.toListStructure())

            val chartMonthly = findViewById<CandleStickChart>(R.id.chartMonthly)
            // Passes 30 as the count for a month view, whatever the month's actual length.
            fillSpo2hMultiDaysChartData(
                monthCalendar, spo2hList, 30, this@fetchMonthlyData, chartMonthly
            )
            findViewById<TextView>(R.id.noDataTip).gone()
            findViewById<LinearLayout>(R.id.normalTemperatureRangeHint).gone()
            setTouchInfo(spo2hList.lastOrNull(),30)
        },
        {
            onChartLoadFailed(it, findViewById(R.id.chartMonthly), 30)
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).visible()
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).gone()
        }
    )
}

/**
 * Same flow again for the year tab. It sends the full yyyy-MM-dd date of yearCalendar, not just
 * the year.
 */
fun Spo2hDataSummaryActivity.fetchYearlyData() {
    findViewById<ImageView>(R.id.toFullscreen).invisible()
    val uid = UserConfigMMKV.selectedFamilyId ?: return
    loadChartJob.safeCancel()
    loadChartJob = execute(rxLifeScope,
        {
            val params = HashMap<String, Any>()
            params.put("uid", uid)
            params.put("measureItemType", "spo2")
            params.put("date", TimeKit.toPatternString(yearCalendar, "yyyy-MM-dd"))

            val spo2Pack: Spo2hPack = getRequest(
                "/measure/getYearly", params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<Spo2hPack>() {})
                .await()

            val summary = spo2Pack.summary
            val spo2hList = spo2Pack.valueList ?: arrayListOf()
            findViewById<LinearLayout>(R.id.statisticLayout).apply {
                visibility = if (summary == null)
                    View.GONE
                else
                    View.VISIBLE
            }
            adapter.setData(summary?.toListStructure())

            val chartYearly = findViewById<CandleStickChart>(R.id.chartYearly)
            // Passes 12 as the count for the year view.
            fillSpo2hMultiDaysChartData(
                yearCalendar, spo2hList, 12, this@fetchYearlyData, chartYearly
            )
            findViewById<TextView>(R.id.noDataTip).gone()
            findViewById<LinearLayout>(R.id.normalTemperatureRangeHint).gone()
            setTouchInfo(spo2hList.lastOrNull(),12)
        },
        {
            // Clears the yearly chart and resets touch info for type 12 on failure.
            onChartLoadFailed(it, findViewById(R.id.chartYearly), 12)
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).visible()
        },
        {
            findViewById<View>(R.id.chartLoadingLayout).gone()
        }
    )
}
