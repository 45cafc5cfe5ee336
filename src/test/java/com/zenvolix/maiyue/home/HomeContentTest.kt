/*
 * Checks the home tab end to end against the harness's server store. It seeds articles and one
 * reading per measurement type for a fresh user, opens home, and compares each card's value and
 * subtitle, the health status line, the weekly exercise text and the article list with expected
 * strings. It then loads the next article page, adds a newer heart-rate reading and pulls to
 * refresh. Finally it taps three entries to check which screen each one requests. The private
 * helpers read rows only after letting layout run, so the assertions see bound view holders.
 */
package com.zenvolix.maiyue.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenvolix.maiyue.AppHarness.texts
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.measure
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.nextScreen
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.view
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.module.data.bp.BloodPressureDataSummaryXtActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.ModuleCombinationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** H2: the home tab shows the health box, the nine cards, the weekly target and the articles the server computes. */
@RunWith(RobolectricTestRunner::class)
class HomeContentTest {
    /**
     * Returns the item views of the bound holders of a list, in adapter order. Positions with no
     * holder yet are dropped by mapNotNull, so the result can be shorter than itemCount. The 50 ms
     * advance lets pending layout run first.
     */
    private fun rows(home: HomeXtActivity, id: Int): List<View> {
        advance(50)
        val list = home.view<RecyclerView>(id)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Card title → "value | subtitle". */
    private fun cards(home: HomeXtActivity) = rows(home, R.id.homeModuleList).associate { row ->
        fun t(id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
        // A hidden value or subtitle reads as an empty string, so a card without a subtitle maps
        // to "value | ". If two rows share a title, associate keeps the later one.
        t(R.id.title) to "${t(R.id.moduleValue)} | ${t(R.id.subTitle)}"
    }

    @Test
    fun homeTabShowsTheServersFiguresAndOpensTheirScreens() {
        val user = newUser()
        val uid = user["uid"] as String
        // Gives each user a block of ten article ids. For uid 7 the articles get 900000071 to
        // 900000075, so articles added for other users in the same store do not collide.
        val pid = 900_000_000L + uid.toLong() * 10
        for (i in 1..5) store.add("article", "pid" to pid + i, "title" to "Article $i", "type" to 0, "releaseStatus" to 0, "contentType" to 1, "link" to "https://a/$i")
        measure(uid, "heart_rate", 72.0)
        measure(uid, "bs", 1.0, 7.2)
        measure(uid, "bp", 135.0, 85.0) // the server keeps systolic first
        measure(uid, "blood_fat", 3.0, 1.2)
        // 27000 seconds is 7.5 hours, which is shown as "7h30min" below.
        measure(uid, "sleep", 27000.0)
        measure(uid, "tw", 36.6)
        measure(uid, "spo2", 98.0)
        measure(uid, "weight", 65.0)
        measure(uid, "sport", 8000.0, 300.0)
        // Supplies the workout duration through the extra field; 1800 seconds becomes the 30min of
        // the weekly "30min/150min" text.
        measure(uid, "sport_single", 0.0, more = arrayOf("duration" to 1800))
        val home = openHome(user).get()
        // The status text only holds a semicolon once at least two labels are joined, so this
        // waits past a partial first render.
        waitFor("cards") { cards(home).size == 9 && home.view<TextView>(R.id.homeHealthStatusLevel).text.contains(";") }
        advance(400)
        // The first page holds three of the five articles, newest id first.
        waitFor("articles") { home.view<RecyclerView>(R.id.articleRecyclerView).adapter!!.itemCount == 3 }

        // measure records readings one hour ago by default, so the expected M/d day is taken from
        // the same moment as the readings.
        val d = SimpleDateFormat("M/d").format(Date(System.currentTimeMillis() - 3600_000L))
        assertEquals(mapOf(
            "Heart rate" to "72bpm | $d·Normal", "Blood sugar" to "7.2mmol/L | $d·High blood sugar",
            "Blood pressure" to "135/85mmHg | $d·Elevated blood pressure", "Blood lipids" to "3.0mmol/L | $d·Normal",
            "Sleep" to "7h30min | $d·Normal", "Body temperature" to "36.6°C | $d·Normal", "Blood oxygen" to "98.0% | $d·Normal",
            "Weight" to "65.0kg | $d·Normal", "Exercise" to "8000steps | $d",
        ), cards(home))
        assertEquals("High blood sugar; Elevated blood pressure", home.view<TextView>(R.id.homeHealthStatusLevel).text.toString())
        assertEquals("30min/150min\nExercise this week", home.view<TextView>(R.id.sportStatus).text.toString())
        assertEquals(View.VISIBLE, home.view<View>(R.id.sportLayout).visibility)
        assertEquals(listOf("Article 5", "Article 4", "Article 3"), rows(home, R.id.articleRecyclerView).map { texts(it).first() })

        // the button is disabled while the first page's request is still finishing
        waitFor("more enabled") { advance(100); home.view<View>(R.id.moreArticle).isEnabled }
        home.view<View>(R.id.moreArticle).performClick()
        waitFor("more articles") { home.view<RecyclerView>(R.id.articleRecyclerView).adapter!!.itemCount >= 5 }
        // The next page appends the two oldest articles after the first three rows.
        assertEquals(listOf("Article 2", "Article 1"), rows(home, R.id.articleRecyclerView).drop(3).take(2).map { texts(it).first() })

        // a newer reading, then pull to refresh
        measure(uid, "heart_rate", 118.0, hoursAgo = 0)
        // autoRefresh starts the pull-to-refresh, and the 2000 ms advance lets the refresh and its
        // reload fall due.
        home.view<SmartRefreshLayout>(R.id.homeRefreshLayout).autoRefresh()
        advance(2000)
        waitFor("refreshed heart card") { cards(home)["Heart rate"]?.startsWith("118bpm") == true }
        // The 118 reading, recorded now, replaces the 72 reading from an hour ago, and the label
        // after the dot changes with it.
        assertEquals("Heart rate too high", cards(home)["Heart rate"]!!.substringAfter("·"))

        home.view<View>(R.id.homeEditModule).performClick()
        assertEquals(ModuleCombinationActivity::class.java, nextScreen())
        home.view<View>(R.id.discoveryEncyclopedia).performClick()
        assertEquals(ShowWebActivity::class.java, nextScreen())
        // Picks the blood pressure card by its title rather than by its position.
        rows(home, R.id.homeModuleList).first { it.findViewById<TextView>(R.id.title).text == "Blood pressure" }.performClick()
        assertEquals(BloodPressureDataSummaryXtActivity::class.java, nextScreen())
    }
}
