package com.zenvolix.maiyue.personal

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.HomeDataModuleAdapter
import com.zenvolix.maiyue.module.home.sport.SportDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opens the exercise hub from the home tab's exercise card. */
fun HomeXtActivity.openSportHub(): android.app.Activity {
    val cards = findViewById<RecyclerView>(R.id.homeModuleList)
    val adapter = cards.adapter as HomeDataModuleAdapter
    AppHarness.idleUntil { (0 until adapter.itemCount).any { adapter.getItem(it).cardType == "Exercise" } }
    cards.tapRow((0 until adapter.itemCount).first { adapter.getItem(it).cardType == "Exercise" })
    return AppHarness.next()!!
}

/** H11: a G-series workout's detail, opened from the exercise hub's list: route, charts and summary tabs. */
@RunWith(RobolectricTestRunner::class)
class SportDetailTest {
    @Test
    fun showsRouteChartsAndSummaryOfTheWorkout() {
        val t = System.currentTimeMillis() - 3_600_000
        val (home, _) = openHome("Ann") { uid ->
            store.add("deviceModel", "deviceDuid" to "g-$uid", "product" to "bestlink-g", "name" to "G watch")
            store.add("measure", "uid" to uid, "measureItemType" to "sport_single", "recordTime" to t, "duid" to "run-$uid",
                "object1" to mapOf("deviceTypeDuid" to "g-$uid", "activityName" to "Morning run", "activityType" to 1,
                    "duration" to 1830, "calorie" to 250.0, "heartRate" to 128, "distance" to 5230.0, "speed" to 350.0, "step" to 6000,
                    "pauseCount" to 1, "pauseTime" to 60,
                    "sportMinutes" to (0..2).map { mapOf("recordTime" to t + it * 60_000, "heartRate" to 120 + it, "step" to 150, "calorie" to 8.0, "distance" to 170.0) },
                    "sportLocusList" to (0..3).map { mapOf("recordTime" to t + it * 30_000, "lat" to 31.2 + it / 1000.0, "lon" to 121.4) }))
        }
        val hub = home.openSportHub()
        hub.findViewById<RecyclerView>(R.id.sportRecordList).tapRow(0)
        val detail = AppHarness.next() as SportDetailActivity
        val tabs = detail.findViewById<TabLayout>(R.id.sportTabLayout)
        assertTrue(AppHarness.idleUntil { tabs.tabCount == 3 })
        assertEquals(listOf("Route", "Charts", "Details"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("Morning run", detail.findViewById<TextView>(R.id.appBarTitle).text.toString())
        assertEquals(4, detail.singleSportDataDetail!!.sportLocusList!!.size)

        // charts: one per measure the minutes carry (heart rate, pace, cadence, calories)
        tabs.getTabAt(1)!!.select()
        val charts = detail.findViewById<LinearLayout>(R.id.diagramList)
        assertEquals(4, charts.childCount)
        tabs.getTabAt(2)!!.select()
        assertTrue(AppHarness.idleUntil { detail.findViewById<RecyclerView>(R.id.detailList)?.findViewHolderForAdapterPosition(2) != null })
        val rows = AppHarness.texts(detail.findViewById(R.id.detailList))
        assertTrue(rows.toString(), rows.containsAll(listOf("00:30:30", "128 bpm", "5.23 km", "5'50\" min/km")))
    }

    @Test
    fun tabsFollowTheDeviceSeriesAndTheSport() {
        val t = System.currentTimeMillis() - 3_600_000
        // newest first in the hub's list: an A-series run, an A-series indoor run, a run from an unknown model
        val (home, uid) = openHome("Ann") { uid ->
            store.add("deviceModel", "deviceDuid" to "a-$uid", "product" to "bestlink-a", "name" to "A watch")
            listOf("a-$uid" to 1, "a-$uid" to 3, "x-$uid" to 1).forEachIndexed { i, (model, type) ->
                store.add("measure", "uid" to uid, "measureItemType" to "sport_single", "recordTime" to t - i * 60_000, "duid" to "w$i-$uid",
                    "object1" to mapOf("deviceTypeDuid" to model, "activityName" to "Run $i", "activityType" to type, "duration" to 600))
            }
        }
        val list = home.openSportHub().findViewById<RecyclerView>(R.id.sportRecordList)
        AppHarness.idleUntil { list.adapter!!.itemCount == 3 }
        // a workout the server can't find just now: the screen says so and asks again on a tap
        val lost = synchronized(store) { store.table("measure").single { it["duid"] == "w2-$uid" }.also { it["duid"] = "w2-gone" } }
        list.tapRow(2)
        val failed = AppHarness.next() as SportDetailActivity
        val error = failed.getString(R.string.base_list_error)
        assertTrue(AppHarness.idleUntil { error in AppHarness.texts(failed.window.decorView) })
        synchronized(store) { lost["duid"] = "w2-$uid" }
        fun View.find(): View? = if (this is TextView && text.toString() == error) this
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
        (failed.window.decorView.find()!!.parent as View).performClick()
        assertTrue(AppHarness.idleUntil { failed.findViewById<TabLayout>(R.id.sportTabLayout).tabCount == 1 })
        for ((row, titles) in listOf(0 to listOf("Route", "Details"), 1 to listOf("Details"), 2 to listOf("Details"))) {
            list.tapRow(row)
            val detail = AppHarness.next() as SportDetailActivity
            val tabs = detail.findViewById<TabLayout>(R.id.sportTabLayout)
            assertTrue(AppHarness.idleUntil { detail.singleSportDataDetail != null && tabs.tabCount > 0 })
            assertEquals("Run $row", detail.findViewById<TextView>(R.id.appBarTitle).text.toString())
            assertEquals(titles, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        }
    }
}
