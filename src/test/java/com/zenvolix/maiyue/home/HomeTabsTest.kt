/*
 * Checks the main tabs of the home activity: their labels, which fragment is visible, the selected
 * tab surviving recreation, and the back button moving the task to the background. It also checks
 * that membership info follows the server after a refresh event. A system property then opens a
 * preview home with only two tabs. The finally block clears that property so later code sees the
 * normal tabs.
 */
package com.zenvolix.maiyue.home

import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness.texts
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.HomeXtFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** H1: the main tabs, the tab kept across recreation, back to the background, membership refreshed. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * Gives the label of each tab, taken as the first text in its custom view.
     */
    private fun HomeXtActivity.tabs() = findViewById<TabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { texts(t.getTabAt(it)!!.customView!!).first() } }
    /**
     * Lists the classes of fragments that are added and not hidden, which is how tab switching
     * shows its pages.
     */
    private fun HomeXtActivity.shown() = supportFragmentManager.fragments.filter { it.isAdded && !it.isHidden }.map { it.javaClass }

    @Test
    fun tabsSwitchAndSurviveRecreationAndMembershipFollowsTheServer() {
        val user = newUser()
        val uid = user["uid"] as String
        // effectiveDate is a millisecond timestamp and is expected back unchanged.
        store.vip[uid] = mutableMapOf("vipState" to 1, "vipType" to 1, "effectiveDate" to 1_900_000_000_000L)
        val controller = openHome(user)
        var home = controller.get()
        waitFor("membership") { home.liveMyVipInfo.value?.vipType == 1 }
        assertEquals(1_900_000_000_000L, home.liveMyVipInfo.value!!.effectiveDate)
        assertEquals(listOf("Home", "Health", "Me"), home.tabs())
        assertEquals(listOf(HomeXtFragment::class.java), home.shown())

        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitFor("personal page") { home.shown() == listOf(PersonalXtFragment::class.java) }
        // Recreating the activity keeps tab 2 selected and its fragment shown.
        home = controller.recreate().get()
        assertEquals(2, home.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertEquals(listOf(PersonalXtFragment::class.java), home.shown())

        // the membership changes on the server and the app is told to refresh it
        store.vip[uid]!!["vipType"] = 3
        // The event makes the app fetch membership again; without it the changed vipType would not
        // be seen.
        EventBus.getDefault().post(RefreshMembershipStatus())
        waitFor("refreshed membership") { home.liveMyVipInfo.value?.vipType == 3 }

        // Back moves the task to the background instead of finishing the activity.
        home.onBackPressed()
        assertTrue(shadowOf(home).isTaskMovedToBack)
        assertFalse(home.isFinishing)

        System.setProperty("maiyue.preview", "true")
        try {
            val preview = openHome(user).get()
            assertEquals(listOf("Home", "Me"), preview.tabs())
            // With only two tabs, index 1 is the Me page.
            preview.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
            waitFor("personal page of the preview") { preview.shown() == listOf(PersonalXtFragment::class.java) }
        } finally {
            System.clearProperty("maiyue.preview")
        }
    }
}
