/*
 * Exercises the exercise hub and its VO2 max screen against workouts, steps, blood pressure and
 * library entries placed in the harness server's store. The hub totals this week's workout minutes
 * against a 150-minute target. It picks its card title, subtitle and button from that total, the
 * latest blood pressure and which member is shown. The VO2 max test checks the reference table
 * banded by sex and age, and what each period tab reports. The preview test switches the shown
 * member through UserConfigMMKV and replays the activity lifecycle so the hub reloads.
 */
package com.zenvolix.maiyue.data

import android.app.Activity
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.CardModule
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.home.toModuleDetail
import com.zenvolix.maiyue.module.data.sport.MaxOxygenUptakeActivity
import com.zenvolix.maiyue.module.data.sport.SportDataSummaryXtActivity
import com.zenvolix.maiyue.tools.forString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SportHubTest {
    /**
     * Read once per instance; workouts are placed a minute or two before it so they fall on the
     * current day and week.
     */
    private val now = System.currentTimeMillis()

    /**
     * Builds a sport_single record with a 2 km distance. The duid is derived from the time, so two
     * workouts in one test get distinct ids.
     */
    private fun workout(name: String, t: Long, seconds: Int) = mapOf("measureItemType" to "sport_single", "recordTime" to t,
        "object1" to mapOf("duid" to "w$t", "activityName" to name, "activityType" to 1, "duration" to seconds, "distance" to 2000.0))

    @Test
    fun sportHubSumsTheWeekAndRecommendsWhatTheMemberCanTake() {
        // A server-side library entry, which the hub should list as a recommendation alongside the
        // member's own workouts.
        AppHarness.server.store.add("sport_library", "duid" to "lib-walk", "name" to "Nordic walking", "intensity" to 1)
        val hub = openHub("Exercise", workout("Morning run", now - 120_000, 1800), workout("Evening ride", now - 60_000, 900),
            measure("sport", now - 60_000, 4200.0, v3 = 3100.0))
        assertEquals(SportDataSummaryXtActivity::class.java, hub.javaClass)
        assertTrue(AppHarness.idleUntil { "Nordic walking" in hub.screen() && "Morning run" in hub.screen() })
        val s = hub.screen()
        // 2700 s of 150 minutes on one day of five, today's steps and distance
        assertTrue(s.toString(), s.containsAll(listOf("45/ 150min", "1/ 5 days", "4200", "6000", "3.10km", "Evening ride")))
        assertEquals(forString(R.string.undone), hub.text(R.id.headTitle))
        assertEquals("This week: 45 of 150 minutes of exercise.", hub.text(R.id.subTitle))
        assertEquals(forString(R.string.bind_device), hub.text(R.id.cardButton1))
    }

    @Test
    fun sportCardFollowsTheWeeklyTargetAndBloodPressure() {
        // The name is unique to this run, so the screen can only show it if this test's library
        // row was loaded.
        val lib = "Tai chi ${System.nanoTime()}"
        AppHarness.server.store.add("sport_library", "duid" to "lib-soft", "name" to lib, "intensity" to 1)
        var hub = openHub("Exercise", workout("Long ride", now - 60_000, 9000))
        // 9000 s is 150 minutes, which meets the weekly target, so the card reads finished.
        assertEquals(forString(R.string.finish), hub.text(R.id.headTitle))
        // severe high blood pressure: no exercise advised, with the sports the server recommends
        hub = openHub("Exercise", workout("Long ride", now - 60_000, 9000), measure("bp", now, 185.0, 112.0))
        assertTrue(AppHarness.idleUntil { lib in hub.screen() })
        assertEquals(forString(R.string.exercise_is_not_recommended), hub.text(R.id.headTitle))
    }

    @Test
    fun vo2MaxShowsTheReferenceForSexAndAgeAndThePeriods() {
        val hub = openHub("Exercise", measure("oxygen_uptake", at(3, 2, 8), 38.0), measure("oxygen_uptake", at(3, 8, 8), 42.0), measure("oxygen_uptake", at(3, 9, 8), 41.0), measure("oxygen_uptake", at(3, 10, 8), 46.0), measure("oxygen_uptake", at(3, 10, 9), 44.0))
        val unit = forString(R.string.vo2_max_unit)
        // The row is found by the latest reading, 44.0 at 09:00 on 10 March.
        val vo2 = hub.openRow(R.id.sportSummaryRecyclerView, "44.0 $unit")
        assertEquals(MaxOxygenUptakeActivity::class.java, vo2.javaClass)
        // a man of 46: the 40-49 table, best row first
        assertTrue(AppHarness.idleUntil { "<33.6" in vo2.screen() })
        assertEquals("${forString(R.string.reference_unit)} (${forString(R.string.male)} 40~49)", vo2.text(R.id.referenceWithAgeSex))
        assertTrue(vo2.screen().containsAll(listOf("≥48.2", "43.9~48.1", "39.1~43.8", "33.6~39.0", "<33.6")))
        // The day tab reports 44.0, the last reading. The week and month tabs report 10 March's
        // average: (46 + 44) / 2 = 45.0. The year tab reports March's average: (38 + 42 + 41 + 46
        // + 44) / 5 = 42.2.
        for ((tab, expect) in listOf(0 to ("2026-03-10" to "44.0"), 1 to ("2026-03-09 ~ 2026-03-15" to "45.0"),
                2 to ("2026-03" to "45.0"), 3 to ("2026" to "42.2"))) {
            vo2.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
            assertTrue("$tab ${vo2.screen()}", AppHarness.idleUntil { vo2.text(R.id.chartValue) == expect.second })
            assertEquals(expect.first, vo2.text(R.id.selectedDate))
        }
        // The loop leaves the year tab selected, whose latest point is month 03.
        assertEquals("03", vo2.text(R.id.chartTitle))
        // the week runs from Monday: Sunday 8 March is the week before
        assertEquals(listOf(0f, 1f), vo2.entries(R.id.chartWeekly).map { it.x })
        // next follows the selected tab: off on this year, on for the day tab's past day
        assertFalse(vo2.findViewById<View>(R.id.nextDate).isEnabled)
        vo2.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        assertTrue(vo2.findViewById<View>(R.id.nextDate).isEnabled)
    }

    @Test
    fun thePreviewHubKeepsArticlesHiddenAndTheCardButtonFollowsTheShownMember() {
        // Puts the app in preview mode for this test only; the finally block clears it so later
        // tests in the same JVM run without it.
        System.setProperty("maiyue.preview", "true")
        try {
            openHub("Exercise")
            val own = UserConfigMMKV.selectedFamilyId
            // Opening the module from a bare activity starts the hub. nextController hands back
            // that started activity's controller so its lifecycle can be driven.
            Robolectric.buildActivity(Activity::class.java).setup().get().toModuleDetail(CardModule("Exercise", null, null, null, null))
            val c = AppHarness.nextController()!!
            val hub = c.get()
            assertTrue(AppHarness.idleUntil { forString(R.string.bind_device) in hub.screen() })
            assertFalse("Exercise read" in hub.screen())
            // the member's relative is shown (no button for them), then the member again
            UserConfigMMKV.selectedFamilyId = AppHarness.server.store.addUser(nickName = "Bob")["uid"] as String
            // Pausing through to resuming replays a return to the screen, which is when the hub
            // picks up the changed selection.
            c.pause().stop().restart().start().resume()
            assertTrue(AppHarness.idleUntil { !hub.shown(R.id.cardButton1) })
            UserConfigMMKV.selectedFamilyId = own
            c.pause().stop().restart().start().resume()
            assertTrue(AppHarness.idleUntil { hub.shown(R.id.cardButton1) })
            assertEquals(forString(R.string.bind_device), hub.text(R.id.cardButton1))
            assertFalse("Exercise read" in hub.screen())
        } finally {
            System.clearProperty("maiyue.preview")
        }
    }
}
