/*
 * Opens the notification centre from the personal tab and checks its first row: the newest system
 * message, its time and the unread count. It then checks that tapping the row shows the messages.
 * Three messages are seeded for the user: one read and an hour old, one unread at t, and one
 * unread a minute before t.
 */
package com.zenvolix.maiyue.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.home.personal.NotificationCenterActivity
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import com.zenvolix.maiyue.module.home.personal.SystemNotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

/** H10: the notification centre shows the latest system message and the unread count, and opens the messages. */
@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest {
    @Test
    fun showsLatestSystemMessageAndOpensIt() {
        val t = System.currentTimeMillis()
        val (home, _) = openHome("Ann") { uid ->
            store.add("message", "uid" to uid, "title" to "Old", "content" to "first", "createTime" to t - 3_600_000, "read" to true)
            store.add("message", "uid" to uid, "title" to "Report", "content" to "ready", "createTime" to t, "read" to false)
            store.add("message", "uid" to uid, "title" to "Tip", "content" to "drink", "createTime" to t - 60_000, "read" to false)
        }
        home.tab<PersonalXtFragment>(2).requireView().tap(R.id.notificationCenter)
        val centre = AppHarness.next() as NotificationCenterActivity
        // The row view is looked up afresh on each call, since the list rebinds its rows; !! fails
        // if row 0 is not laid out.
        val row = { centre.findViewById<RecyclerView>(R.id.notificationList).findViewHolderForAdapterPosition(0)!!.itemView }
        fun text(id: Int) = row().findViewById<TextView>(id).text.toString()
        // Row 0 shows the newest message, Report at t, as its title in corner brackets followed by
        // its content.
        assertTrue(AppHarness.idleUntil { text(R.id.notificationContent) == "「Report」ready" })
        // The time is formatted on the local clock, to the minute.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(t), text(R.id.notificationTime))
        // Two messages are unread, Report and Tip, while Old is read; the count sits in the unread
        // dot, which must be visible.
        assertEquals("2", text(R.id.unreadDot))
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.unreadDot).visibility)

        row().performClick()
        // Tapping the row adds a SystemNotificationFragment to the centre.
        assertTrue(AppHarness.idleUntil { centre.supportFragmentManager.fragments.any { it is SystemNotificationFragment } })
    }
}
