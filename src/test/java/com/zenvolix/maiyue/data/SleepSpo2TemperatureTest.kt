/*
 * Drives the sleep hub and the blood-oxygen and temperature summary screens against seeded
 * readings. It checks each screen's day, week, month and year tabs, its risk line, its previous
 * and next buttons and the temperature day picker. Each test seeds measurements through openHub,
 * which returns the opened screen. Because the screens load their data asynchronously, the tests
 * wait with AppHarness.idleUntil until the expected text appears before asserting. checkPeriods
 * links the tabs to the expected data: it selects tab i and matches the i-th list of date,
 * statistics, latest time and latest value.
 */
package com.zenvolix.maiyue.data

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.haibin.calendarview.CalendarView
import com.zenvolix.maiyue.common.CalendarDialogFragment
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.sleep.SleepDurationDataActivity
import com.zenvolix.maiyue.module.data.spo2h.Spo2hDataSummaryActivity
import com.zenvolix.maiyue.module.data.temperature.TemperatureDataSummaryXtActivity
import com.jstudio.jkit.toPatternString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SleepSpo2TemperatureTest {
    /** Selects each tab in turn and checks the period's statistics ([stats] in the list) and its latest point. */
    private fun Activity.checkPeriods(vararg periods: List<String>) = periods.forEachIndexed { tab, (date, stats, time, value) ->
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        // The wait covers both the headline value and every comma-separated statistic. A tab still
        // showing the previous tab's numbers therefore fails here rather than at the date and time
        // checks. The tab index and the whole screen go into the failure message.
        assertTrue("$tab: ${screen()}", AppHarness.idleUntil { text(R.id.subModuleData1) == value && stats.split(',').all { it in screen() } })
        assertEquals(date, text(R.id.selectedDate))
        assertEquals(time, text(R.id.dataPointTime))
    }

    @Test
    fun sleepHubShowsTheNightAndItsBloodOxygen() {
        // Going ten hours back lets the whole 26,700 s night (about 7.4 h) end before now. Both
        // readings, one and two hours into the night, fall inside it.
        val night = System.currentTimeMillis() - 10 * 3600_000
        val hub = openHub("Sleep", measure("spo2", night + 3600_000, 95.0), measure("spo2", night + 7200_000, 91.0),
            measure("sleep_respiratory", night, 16.0),
            measure("sleep", night, 26_700.0) + ("object1" to listOf(mapOf("startTime" to night, "endTime" to night + 26_700_000, "state" to 1))))
        // 26,700 s is 7 h (25,200 s) plus 1,500 s, which is 25 minutes; the hub renders this as
        // 7hrs25mins.
        assertTrue(AppHarness.idleUntil { "7hrs25mins" in hub.screen() })
        // 93 is the mean of the two night readings, 95 and 91; 16 is the respiratory value.
        assertTrue(hub.screen().containsAll(listOf("93", "16")))
        assertEquals("Blood oxygen in sleep too low", hub.risk())
        val day = hub.openRow(R.id.sleepModuleList, "7hrs25mins")
        assertEquals(SleepDurationDataActivity::class.java, day.javaClass)
        // The day screen is opened for the night's own date, shown as yyyy-MM-dd.
        assertEquals(night.toPatternString("yyyy-MM-dd"), day.text(R.id.plainContent))
    }

    @Test
    fun spo2ByDayWeekMonthAndYear() {
        // opened from the sleep hub's night blood oxygen row, at the night of 2026-03-10
        val night = at(3, 10, 0, 30)
        val s = openHub("Sleep", measure("spo2", at(1, 15, 12), 80.0), measure("spo2", at(3, 2, 9), 90.0), measure("spo2", at(3, 10, 1), 96.0),
            measure("spo2", at(3, 10, 1, 5), 92.0), measure("spo2", at(3, 10, 3), 98.0), measure("sleep", night, 28_800.0))
            .openRow(R.id.sleepModuleList, "Blood oxygen in sleep")
        assertEquals(Spo2hDataSummaryActivity::class.java, s.javaClass)
        // Read each statistics pair as mean, then lowest. The day holds 96, 92 and 98: mean 95.3
        // shown as 95%, lowest 92%, latest 98% at 03:00. The week holds only those three readings.
        // March adds 90, giving mean 94 and lowest 90. The year adds January's 80, giving mean
        // 91.2 and lowest 80. The latest point is 10 March's 92~98 on the week and month tabs, and
        // March's 90~98 on the year tab.
        s.checkPeriods(listOf("2026-03-10", "95%,92%", "03:00", "98%"), listOf("2026-03-09 ~ 2026-03-15", "95%,92%", "03/10", "92% ~ 98%"),
            listOf("2026-03", "94%,90%", "03/10", "92% ~ 98%"), listOf("2026", "91%,80%", "03", "90% ~ 98%"))
        // a day without readings
        s.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        // From the day tab, previous moves to 9 March, which has no readings, so the no-data tip
        // and placeholder must appear.
        s.findViewById<View>(R.id.previousDate).performClick()
        assertTrue(AppHarness.idleUntil { s.shown(R.id.noDataTip) && s.text(R.id.subModuleData1) == "--" })
        assertEquals("2026-03-09", s.text(R.id.selectedDate))
    }

    @Test
    fun temperatureByDayWeekMonthAndYear() {
        val t = openHub("Temperature", measure("tw", at(1, 5, 9), 35.8), measure("tw", at(3, 3, 9), 36.0), measure("tw", at(3, 10, 8), 36.4),
            measure("tw", at(3, 10, 8, 5), 36.8), measure("tw", at(3, 10, 14), 37.6))
        assertEquals(TemperatureDataSummaryXtActivity::class.java, t.javaClass)
        // The day's 36.4, 36.8 and 37.6 give mean 36.9, lowest 36.4, highest 37.6, and latest 37.6
        // at 14:00. The month adds 36.0: 146.8 / 4 = 36.7, lowest 36.0. The year adds 35.8: 182.6
        // / 5 = 36.52, shown as 36.5, lowest 35.8.
        t.checkPeriods(listOf("2026-03-10", "36.9℃,36.4℃,37.6℃", "14:00", "37.6"), listOf("2026-03-09 ~ 2026-03-15", "36.9℃", "03/10", "36.4 ~ 37.6"),
            listOf("2026-03", "36.7℃,36.0℃", "03/10", "36.4 ~ 37.6"), listOf("2026", "36.5℃,35.8℃", "03", "36.0 ~ 37.6"))
        assertEquals("Body temperature too high", t.risk())
        // the day picker: a tap on March 3rd (the month begins on a Sunday) loads that day
        t.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        t.findViewById<View>(R.id.selectedDate).performClick()
        // The condition is already true; the call is used here to let queued main-thread work run,
        // so the dialog fragment is attached before it is looked up.
        AppHarness.idleUntil { true }
        val picker = (t as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CalendarDialogFragment>().single()
        picker.requireView().findViewById<CalendarView>(R.id.calendarView).run {
            // Gives the calendar a fixed 700 × 740 px size so the touch coordinates below map to
            // known cells.
            measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(740, View.MeasureSpec.EXACTLY))
            layout(0, 0, 700, 740)
            val title = 40 * resources.displayMetrics.density
            // x = 250 falls in the third of seven 100 px columns, and y is the middle of the
            // second of seven equal bands below the 40 dp title. Since 1 March 2026 is a Sunday,
            // that cell must hold the asserted 3 March.
            dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250f, title + (740 - title) / 7 * 1.5f, 0))
        }
        assertTrue(AppHarness.idleUntil { t.text(R.id.subModuleData1) == "36.0" })
        assertEquals("2026-03-03", t.text(R.id.selectedDate))
    }

    @Test
    fun temperatureNextFollowsTheSelectedTabsOwnPeriod() {
        val t = openHub("Temperature", measure("tw", System.currentTimeMillis(), 36.6))
        val tabs = t.findViewById<TabLayout>(R.id.tabLayout)
        val next = t.findViewById<View>(R.id.nextDate)
        // this month of last year: the months after it can still be reached
        tabs.getTabAt(2)!!.select()
        // On the month tab, twelve steps back reach this month last year.
        repeat(12) { t.findViewById<View>(R.id.previousDate).performClick() }
        assertTrue(next.isEnabled)
        // the day tab stays on today, with no next day
        tabs.getTabAt(0)!!.select()
        // Returning to the day tab must re-evaluate next for today instead of keeping the month
        // tab's enabled state.
        assertFalse(next.isEnabled)
    }

    @Test
    fun previewSleepHubKeepsTheArticlesHidden() = previewHub({ openHub("Sleep") }) { "Sleep quiz" in it.screen() }
}
