/*
 * Checks that the health tab's web page, its page tabs and its function grid all follow the family
 * member chosen in the switcher. The member shown is read from the familyUserId parameter of the
 * URL the WebView last loaded. Bob's readings are seeded so that the page the backend serves for
 * him can be checked as text.
 */
package com.zenvolix.maiyue.personal

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.home.health.HealthXtFragment
import com.zenvolix.maiyue.module.report.HealthReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** H6: the health tab's page, its page tabs, the function grid and the member switcher. */
@RunWith(RobolectricTestRunner::class)
class HealthTabTest {
    @Test
    fun switchingMemberReloadsTheirPageAndGridOpensTheirReport() {
        val now = System.currentTimeMillis()
        // Bob is added before the home screen opens. The setup lambda then names him as Ann's
        // family member and gives him two heart-rate readings a minute apart, 88.0 first and 72.0
        // latest.
        val bob = synchronized(store) { store.addUser(nickName = "Bob")["uid"] as String }
        val (home, uid) = openHome("Ann") { uid ->
            store.family[uid] = mutableListOf(bob)
            store.add("measure", "uid" to bob, "measureItemType" to "heart_rate", "value1" to 88.0, "recordTime" to now - 60_000)
            store.add("measure", "uid" to bob, "measureItemType" to "heart_rate", "value1" to 72.0, "recordTime" to now)
        }
        val page = home.tab<HealthXtFragment>(1).requireView()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        // The member the page was loaded for, taken from the query of the last loaded URL.
        fun shown() = Uri.parse(web.lastLoadedUrl).getQueryParameter("familyUserId")
        assertEquals(uid, shown())
        assertEquals("Ann", page.findViewById<TextView>(R.id.healthMemberName).text.toString())
        val grid = page.findViewById<RecyclerView>(R.id.xtFunctionRecyclerView)
        // The grid holds four functions; the last, at position 3, opens the report.
        assertEquals(4, grid.adapter!!.itemCount)

        // the member switcher: open the list, pick Bob (the list holds the members the server names)
        page.tap(R.id.healthExpandRelativeList)
        val members = page.findViewById<RecyclerView>(R.id.healthRelativeList)
        assertEquals(View.VISIBLE, members.visibility)
        // The switcher's list reaches three items once the server's members are in.
        AppHarness.idleUntil { members.adapter!!.itemCount == 3 }
        val adapter = members.adapter as com.zenvolix.maiyue.module.home.main.HomeXtFragment.Companion.HomeRelativeAdapter
        // Rows are searched from 1 onward for the one whose familyUserId is Bob's, so the test
        // does not rely on where he is listed.
        members.tapRow((1 until adapter.itemCount).first { adapter.getItem(it).familyUserId == bob })
        assertTrue(AppHarness.idleUntil { shown() == bob && page.findViewById<TextView>(R.id.healthMemberName).text == "Bob" })
        // the page the backend serves for Bob: his latest reading first, his readings in order on page 2
        val html = URL(web.lastLoadedUrl).readText()
        assertTrue(html, html.contains("<li>Heart rate: 72.0</li>") && html.contains("<li>Heart rate: 88.0, 72.0</li>"))

        // Tab index 1 asks the loaded page for page 2 through JavaScript instead of loading a new
        // URL.
        page.findViewById<TabLayout>(R.id.xtHealthTabLayout).getTabAt(1)!!.select()
        assertEquals("javascript:setCurrentPage(2)", web.lastEvaluatedJavascript)

        // The report opened from the grid gets Bob's id in the URL passed as arg1.
        grid.tapRow(3)
        val report = AppHarness.next() as HealthReportActivity
        assertEquals(bob, Uri.parse(report.intent.getStringExtra("arg1")).getQueryParameter("familyUserId"))
    }
}
