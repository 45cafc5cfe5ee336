/*
 * Checks the weight hub's week, month and year charts, trend rows, BMI risk, target band and
 * previous and next buttons. Weights are seeded at noon on fixed 2025 dates. The local shows
 * helper waits until a chart's first data set holds the expected weights. It then asserts those y
 * values and the first three trend rows, which read highest, lowest and their difference.
 */
package com.zenvolix.maiyue.data

import android.widget.LinearLayout
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** D11: the weight hub shows the member's weights by week, month and year, with the BMI risk and the weight goal. */
@RunWith(RobolectricTestRunner::class)
class WeightHubTest {
    /**
     * Calendar months count from 0, so noon(2, 5) is 5 March 2025; the millisecond field keeps the
     * current time's value.
     */
    private fun noon(month: Int, day: Int) = Calendar.getInstance().run { set(2025, month, day, 12, 0, 0); timeInMillis }

    @Test
    fun weightByWeekMonthAndYear() {
        // The week runs from Monday: Mon 3 and Wed 5 March 2025 share one; Sat 1 and Sun 2 March are the week before.
        val hub = openHub("Weight", measure("weight", noon(0, 15), 76.0), measure("weight", noon(2, 1), 74.0),
            measure("weight", noon(2, 2), 72.0), measure("weight", noon(2, 3), 70.0), measure("weight", noon(2, 5), 72.0))
        fun shows(weights: List<Float>, trend: List<String>, chart: Int) {
            // The wait's result is ignored, so the assertEquals below reports the actual weights
            // if the chart never matched.
            AppHarness.idleUntil { hub.findViewById<LineChart>(chart).data?.dataSets?.first()?.entries?.map { it.y } == weights }
            assertEquals(weights, hub.entries(chart).map { it.y })
            assertEquals(trend, (0..2).map { hub.row(R.id.trendRecyclerView, it).text(R.id.weight) })
        }
        // 72 kg at 1.70 m is a BMI of 24.9, above 23.9
        assertEquals("BMI too high", hub.risk())
        assertFalse(hub.shown(R.id.functionButton))
        // The band matches BMI 18.5 to 23.9 at 1.70 m: 18.5 × 2.89 ≈ 53.5 kg and 23.9 × 2.89 ≈
        // 69.1 kg.
        assertEquals("53.5~69.1 kg", hub.text(R.id.controlTarget))
        assertEquals(listOf(69.1f, 53.5f), hub.findViewById<LineChart>(R.id.chartWeekly).axisRight.limitLines.map { it.limit })
        shows(listOf(70f, 72f), listOf("72.0", "70.0", "2.0"), R.id.chartWeekly)
        // x is the day offset from Monday: Monday 3 March is at 0 and Wednesday 5 March at 2. The
        // trend rows show highest 72.0, lowest 70.0 and difference 2.0.
        assertEquals(listOf(0f, 2f), hub.entries(R.id.chartWeekly).map { it.x })
        assertEquals(listOf("03-05", "72.0"), listOf(hub.text(R.id.dataPointTime), hub.text(R.id.subModuleData1)))
        hub.findViewById<android.view.View>(R.id.previousDate).performClick()
        shows(listOf(74f, 72f), listOf("74.0", "72.0", "2.0"), R.id.chartWeekly)
        // The previous week runs from Monday 24 February to Sunday 2 March, so Saturday 1 and
        // Sunday 2 March land at offsets 5 and 6.
        assertEquals(listOf(5f, 6f), hub.entries(R.id.chartWeekly).map { it.x })
        val tabs = hub.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        assertEquals("2025-03", hub.text(R.id.selectedDate))
        // The month holds all four March weights in date order: highest 74, lowest 70, difference
        // 4.
        shows(listOf(74f, 72f, 70f, 72f), listOf("74.0", "70.0", "4.0"), R.id.chartMonthly)
        // On the year tab, March's four weights average (74 + 72 + 70 + 72) / 4 = 72.
        tabs.getTabAt(2)!!.select()
        // January, and March's average
        shows(listOf(76f, 72f), listOf("76.0", "72.0", "4.0"), R.id.chartYearly)
        hub.findViewById<android.view.View>(R.id.previousDate).performClick()
        assertEquals("2024", hub.text(R.id.selectedDate))
        // 2024 has no readings, so the yearly chart empties and the latest-point fields fall back
        // to placeholders.
        AppHarness.idleUntil { hub.findViewById<LineChart>(R.id.chartYearly).data?.dataSets?.first()?.entries?.isEmpty() == true }
        assertEquals(listOf("--:--", "--"), listOf(hub.text(R.id.dataPointTime), hub.text(R.id.subModuleData1)))
    }

    @Test
    fun nextOnlyBeforeTheCurrentPeriod() {
        // One reading a minute ago means every tab opens on the current period, where next must be
        // off.
        val hub = openHub("Weight", measure("weight", System.currentTimeMillis() - 60_000, 65.0))
        val next = hub.findViewById<android.view.View>(R.id.nextDate)
        val tabs = hub.findViewById<TabLayout>(R.id.tabLayout)
        for (tab in 0..2) {
            tabs.getTabAt(tab)!!.select()
            assertFalse(next.isEnabled)
        }
        // the same month a year ago is not the current month
        tabs.getTabAt(1)!!.select()
        repeat(12) { hub.findViewById<android.view.View>(R.id.previousDate).performClick() }
        assertTrue(next.isEnabled)
        // Twelve steps forward return to the current month, which turns next off again.
        repeat(12) { next.performClick() }
        assertFalse(next.isEnabled)
    }

    @Test
    fun previewWeightHubKeepsTheArticlesHidden() = previewHub({ openHubPastThePrompt("Weight") }) { "Weight quiz" in it.screen() }
}
