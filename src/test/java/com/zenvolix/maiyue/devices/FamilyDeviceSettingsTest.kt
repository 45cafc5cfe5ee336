/*
 * Sets up a signed-in member whose two family members each own a network watch, then drives the
 * relative list into each watch's settings. relativeList seeds users, family links and devices in
 * the harness store, signs in, and loads relatives through Repository. It then opens
 * RelativesManagerActivity. Each test passes its own n, so phone numbers and IMEIs do not collide
 * with rows from other tests. Tapping a member fetches that watch's settings into
 * DeviceConfigMMKV, which the alarm pages depend on. The second test holds the store's lock to
 * show that an entry tapped before those settings arrive does not open its page.
 */
package com.zenvolix.maiyue.devices

import backend.Store
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.database.Repository
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesUploadTempSettingFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesUploadHrSettingFragment
import com.zenvolix.maiyue.module.relative.RelativeListFragment
import com.zenvolix.maiyue.module.relative.RelativesManagerActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config

/** Family members' W-series and JiAi F-series watches, set from the relative list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class FamilyDeviceSettingsTest {
    /**
     * "Me" signed in with Grandpa (a W watch, imei 860000000000[n]1) and Grandma (a JiAi F watch, imei
     * 860000000000[n]2) as family, and the relative list open.
     */
    private fun relativeList(n: String): Pair<RelativesManagerActivity, View> {
        // Signing out first drops any session a previous test left, so onSignIn below starts from
        // the new member.
        CommonApp.obtain<App>().onSignOut()
        val store = AppHarness.server.store
        val main = store.addUser(phone = "13900000${n}0", nickName = "Me")["uid"] as String
        val grandpa = store.addUser(phone = "13900000${n}1", nickName = "Grandpa")["uid"] as String
        val grandma = store.addUser(phone = "13900000${n}2", nickName = "Grandma")["uid"] as String
        // Links the main user to both relatives; these are the members the relative list should
        // show.
        store.family[main] = mutableListOf(grandpa, grandma)
        store.add("device", "uid" to grandpa, "product" to "Y001", "name" to "W", "imei" to "860000000000${n}1", "state" to 1, "online" to 1)
        store.add("device", "uid" to grandma, "product" to "jiai-f", "name" to "J", "imei" to "860000000000${n}2", "alias" to "jiai-f-l18", "state" to 1, "online" to 1)
        CommonApp.obtain<App>().onSignIn(User(main, "Me", null, 1, Store.ageOf("1986-01-01"), "1986-01-01", 175.0, 70.0, 80.0))
        var loaded = false
        // updateRelative runs in a coroutine, and the flag lets the test wait for it to finish
        // before opening the screen.
        GlobalScope.launch { Repository.updateRelative(); loaded = true }
        assertTrue(AppHarness.idleUntil { loaded })
        val screen = Robolectric.buildActivity(RelativesManagerActivity::class.java).setup().get()
        val relatives = screen.shown<RelativeListFragment>()!!.requireView()
        assertTrue(AppHarness.idleUntil { relatives.withText("Grandpa") != null })
        return screen to relatives
    }

    @Test
    fun membersWatchSettingsOpenFromTheRelativeList() {
        val store = AppHarness.server.store
        // The existing family-number list holds one contact as three comma-separated fields, with
        // its name stored as escape sequences.
        store.add("deviceConfig", "imei" to "860000000000101", "phl" to "13900000001,\\u004d\\u006f\\u006d,1")
        // Temperature thresholds for the second watch, later shown as 37.8 / 35.5.
        store.add("deviceConfig", "imei" to "860000000000102", "twMax" to 37.8, "twMin" to 35.5)
        val (screen, relatives) = relativeList("10")

        // the W watch's family numbers: listed from the member's watch, saved back to that watch
        relatives.tap("Grandpa")
        // The settings land in DeviceConfigMMKV under the member's watch, not the signed-in
        // user's.
        assertTrue(AppHarness.idleUntil { DeviceConfigMMKV.familyWSeriesSettings?.imei == "860000000000101" })
        screen.findViewById<View>(R.id.fragmentContainer).tap(screen.getString(R.string.address_book))
        val book = screen.shown<WSeriesContactFragment>()!!.requireView()
        assertNotNull(book.withText("Mom"))
        book.findViewById<View>(R.id.appBarRightButton).performClick()
        val edit = screen.shown<WSeriesContactSettingDialogFragment>()!!.requireView().also { settle() }
        edit.findViewById<EditText>(R.id.name).setText("Dad")
        edit.findViewById<EditText>(R.id.phone).setText("13900000002")
        edit.findViewById<View>(R.id.confirm).performClick()
        book.findViewById<View>(R.id.saveSetting).performClick()
        // Saving appends the new contact's three fields after the existing ones, with its name
        // escaped the same way.
        assertTrue(AppHarness.idleUntil { configOf("860000000000101")["phl"] == "13900000001,\\u004d\\u006f\\u006d,1,13900000002,\\u0044\\u0061\\u0064,0" })

        // the JiAi watch's temperature alarm opens with the member's thresholds
        while (screen.supportFragmentManager.backStackEntryCount > 1) { screen.onBackPressed(); AppHarness.idleUntil { true } }
        // Back at the relative list, with one back-stack entry left, the other member can be
        // tapped.
        relatives.tap("Grandma")
        assertTrue(AppHarness.idleUntil { DeviceConfigMMKV.familyJiAiSettings?.imei == "860000000000102" })
        assertTrue(AppHarness.idleUntil { screen.findViewById<View>(R.id.fragmentContainer).withText(screen.getString(R.string.temperature_menu)) != null })
        screen.findViewById<View>(R.id.fragmentContainer).tap(screen.getString(R.string.temperature_menu))
        val temp = screen.shown<JiAiFSeriesUploadTempSettingFragment>()!!.requireView()
        assertEquals("37.8 / 35.5", temp.findViewById<TextView>(R.id.plainValues).text.toString())
    }

    @Test
    fun membersAlarmEntriesWaitForTheMembersSettings() {
        val store = AppHarness.server.store
        val (screen, relatives) = relativeList("11")
        val looper = Shadows.shadowOf(Looper.getMainLooper())

        // an alarm entry tapped while the member's settings are still on their way opens once they are there
        for ((member, entry, page) in listOf(Triple("Grandpa", R.string.heart_rate_menu, WSeriesUploadHrSettingFragment::class.java),
                Triple("Grandma", R.string.temperature_menu, JiAiFSeriesUploadTempSettingFragment::class.java))) {
            val imei = if (member == "Grandpa") "860000000000111" else "860000000000112"
            while (screen.supportFragmentManager.backStackEntryCount > 1) { screen.onBackPressed(); AppHarness.idleUntil { true } }
            // A page counts as opened only once its view exists, not when it has merely been
            // added.
            fun opened() = screen.supportFragmentManager.fragments.any { page.isInstance(it) && it.view != null }
            // Tapping and idling happen while this block holds the store's lock. Any server code
            // that synchronizes on the store waits until the block ends.
            synchronized(store) { relatives.tap(member); looper.idle() }
            // the member's watch is found; the server is held before the screen asks for the watch's settings
            for (i in 0 until 6000) if (looper.isIdle) Thread.sleep(5) else break
            // With the lock held again, the entry is tapped. The page must stay closed, since the
            // member's settings cannot be fetched while the lock is held.
            synchronized(store) {
                assertTrue(AppHarness.idleUntil { screen.findViewById<View>(R.id.fragmentContainer).withText(screen.getString(entry)) != null })
                screen.findViewById<View>(R.id.fragmentContainer).tap(screen.getString(entry))
                looper.idle()
                assertFalse(opened())
            }
            // Once the lock is released, settings for this member's IMEI arrive in whichever of
            // the two settings slots fits the watch.
            assertTrue(AppHarness.idleUntil { imei in listOf(DeviceConfigMMKV.familyWSeriesSettings?.imei, DeviceConfigMMKV.familyJiAiSettings?.imei) })
            // A fresh tap now opens the page.
            screen.findViewById<View>(R.id.fragmentContainer).tap(screen.getString(entry))
            assertTrue(AppHarness.idleUntil { opened() })
        }
    }
}
