/*
 * Checks that the home screen asks the server for the CVD assessment and the newest questionnaire
 * result when it resumes. It also checks that the Health tab's CVD entry opens the intro screen
 * when there is no assessment and the result screen when there is one. The questionnaire result is
 * read through reflection from a private LiveData field of the activity. The test first counts how
 * often the request was already served, so requests made earlier against the shared server do not
 * count.
 */
package com.zenvolix.maiyue.home

import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.QuestionnaireResult
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.app
import com.zenvolix.maiyue.home.HomeKit.measure
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.nextScreen
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.module.cvd.CVDIntroActivity
import com.zenvolix.maiyue.module.cvd.CVDResultActivity
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.health.HealthXtFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** H13: on each resume the home screen fetches the CVD assessment and the newest questionnaire result. */
@RunWith(RobolectricTestRunner::class)
class HomeResultsTest {
    /**
     * Reads the activity's private liveC2HESTResult field by reflection. Renaming that field
     * breaks this helper at run time, not at compile time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun HomeXtActivity.questionnaire() =
        (HomeXtActivity::class.java.getDeclaredField("liveC2HESTResult").apply { isAccessible = true }.get(this) as MutableLiveData<QuestionnaireResult?>).value

    /**
     * Finds the Health fragment's function grid, which exists only after that tab has been
     * selected, and taps the entry titled with the cvd string.
     */
    private fun HomeXtActivity.openCvd(): Class<*>? {
        val grid = (supportFragmentManager.fragments.first { it is HealthXtFragment }).requireView().findViewById<RecyclerView>(R.id.xtFunctionRecyclerView)
        advance(50)
        (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.title).text == app.getString(R.string.cvd) }.performClick()
        return nextScreen()
    }

    @Test
    fun resumeFetchesTheCvdAssessmentAndTheQuestionnaireResult() {
        val user = newUser()
        val uid = user["uid"] as String
        val asked = "POST /questionnaire/newest/result"
        // Counted before opening home, so only this test's request can satisfy the wait below.
        val before = AppHarness.server.requests.count { it == asked }
        val controller = openHome(user)
        val home = controller.get()
        // Selects the Health tab, which creates the fragment that openCvd looks in.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitFor("results asked") { advance(50); AppHarness.server.requests.count { it == asked } > before }
        // no blood pressure yet: no assessment, the CVD entry explains it
        assertNull(home.liveCvdResult.value)
        // With no assessment, the CVD entry requests the intro screen.
        assertEquals(CVDIntroActivity::class.java, home.openCvd())

        measure(uid, "bp", 150.0, 95.0)
        store.add("questionnaireResult", "uid" to uid, "questionnairePid" to 18, "score" to 12, "result" to "Moderate risk", "createTime" to System.currentTimeMillis())
        // the user comes back to the screen; an earlier round still in flight may answer first, so come back again
        val done = { home.liveCvdResult.value != null && home.questionnaire() != null }
        // Runs up to three extra pause and resume rounds. Each round passes 4000 to idleUntil and
        // advances app time in 50 ms steps until both values have arrived. Once both are present,
        // the remaining rounds are skipped.
        repeat(3) { if (!done()) { controller.pause().resume(); AppHarness.idleUntil(4000) { advance(50); done() } } }
        waitFor("results") { advance(50); done() }
        // the app keeps the assessment the server gives for this member
        val served = Gson().fromJson(URL("${AppHarness.server.baseUrl}user/cvd/cvdCalculate?mainUserId=$uid&familyUserId=$uid").readText(), Map::class.java)["data"] as Map<*, *>
        assertEquals(served["riskLevel"], home.liveCvdResult.value!!.riskLevel)
        assertEquals(served["riskInterpret"], home.liveCvdResult.value!!.riskInterpret)
        // The stored integer score 12 comes back as 12.0.
        assertEquals(QuestionnaireResult(12.0, "Moderate risk"), home.questionnaire())
        assertEquals(CVDResultActivity::class.java, home.openCvd())
    }
}
