/*
 * Checks the personal tab of Ann's home screen against data seeded in the store: her name and age
 * line, the unread badge, the Health Kit entrance state, the membership card and two entrances.
 * The badge is checked twice, before and after more unread messages are added. In between, the
 * test switches to the health tab and back so the personal tab loads the messages again.
 */
package com.zenvolix.maiyue.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import backend.healthKit
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.h5.ShowRechargeActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.health.HealthXtFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** H7: the personal tab's profile, membership card, unread count and entrances. */
@RunWith(RobolectricTestRunner::class)
class PersonalTabTest {
    /**
     * Adds one message stamped with the current time for uid, either read or unread.
     */
    private fun message(uid: String, read: Boolean) =
        store.add("message", "uid" to uid, "title" to "T", "content" to "C", "createTime" to System.currentTimeMillis(), "read" to read)

    @Test
    fun showsProfileUnreadCountAndHealthKitStateAndOpensEntrances() {
        val (home, uid) = openHome("Ann") { uid ->
            repeat(2) { message(uid, false) }
            message(uid, true)
            message("other", false)
            store.healthKit(uid)["state"] = 1
        }
        val page = home.tab<PersonalXtFragment>(2).requireView()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        val entrances = page.findViewById<RecyclerView>(R.id.entranceList)
        fun kitState() = entrances.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.entranceDesc)?.text.toString()
        assertTrue(AppHarness.idleUntil { text(R.id.notificationCount) == "2" && kitState() == "Authorized" })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.notificationCount).visibility)
        assertEquals("Ann", text(R.id.personalUserName))
        // The expected age comes from the same Store helper, so the assertion does not depend on
        // today's date.
        assertEquals("Male · ${Store.ageOf("1990-01-01")} years old", text(R.id.personalInfo))
        // not a member: the card offers the membership, whose purchase stays unpaid
        assertTrue(AppHarness.idleUntil { text(R.id.vipExpiredDate) == "Become a member for more health services" })
        page.tap(R.id.knowMoreAboutVip)
        (AppHarness.next() as ShowRechargeActivity).window.decorView.tap(R.id.pay)
        assertEquals("Payment was not completed", ShadowToast.getTextOfLatestToast())

        // Entrance row 3 opens the help page for this user's uid.
        entrances.tapRow(3)
        assertTrue((AppHarness.next() as ShowWebActivity).intent.getStringExtra("arg1")!!.contains("/h5/help?uid=$uid"))

        // from 100 unread on the badge shows 99+
        synchronized(store) { repeat(98) { message(uid, false) } }
        home.tab<HealthXtFragment>(1)
        home.tab<PersonalXtFragment>(2)
        assertTrue(AppHarness.idleUntil { text(R.id.notificationCount) == "99+" })
    }
}
