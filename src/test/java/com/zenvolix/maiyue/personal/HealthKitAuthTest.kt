/*
 * Takes the Health Kit entrance on the personal tab through authorisation and then cancellation.
 * Its state is read both from the row's description and from the store's Health Kit record for the
 * user. Authorisation goes through a web page whose URL the test fetches itself before resuming
 * the authorisation screen.
 */
package com.zenvolix.maiyue.personal

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.healthKit
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.health.HealthXtFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** H9: authorising Huawei Health Kit through its page, reading the state back, then cancelling. */
@RunWith(RobolectricTestRunner::class)
class HealthKitAuthTest {
    @Test
    fun authorizesThroughThePageThenCancels() {
        val (home, uid) = openHome("Ann")
        val page = home.tab<PersonalXtFragment>(2).requireView()
        val entrances = page.findViewById<RecyclerView>(R.id.entranceList)
        // Row 1's description, or the string null while that row is not bound, since toString on a
        // null text gives that; idleUntil then simply keeps waiting.
        fun state() = entrances.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.entranceDesc)?.text.toString()
        assertTrue(AppHarness.idleUntil { state() == "Not authorized" })

        entrances.tapRow(1)
        // The entrance opens a screen held as a controller, so the test can pause and resume it
        // later.
        val auth = AppHarness.nextController()!!
        val commit = auth.get().findViewById<TextView>(R.id.commit)
        assertEquals("Authorize", commit.text.toString())
        commit.performClick()
        // The web screen receives the authorisation page URL as its arg1 extra.
        val url = (AppHarness.next() as ShowWebActivity).intent.getStringExtra("arg1")!!
        URL(url).readText() // the user consents on the authorisation page
        // After pausing and coming back to the front, the screen finishes once the state is
        // authorised.
        auth.pause().resume()
        assertTrue(AppHarness.idleUntil { auth.get().isFinishing })
        assertEquals(1, store.healthKit(uid)["state"])
        // Switching to the health tab and back makes the personal tab show the new state.
        home.tab<HealthXtFragment>(1)
        home.tab<PersonalXtFragment>(2)
        assertTrue(AppHarness.idleUntil { state() == "Authorized" })

        entrances.tapRow(1)
        val cancel = AppHarness.nextController()!!
        // Once authorised, the same button reads Cancel authorization. The cancel is confirmed in
        // a dialog, and the store's state drops back to 0.
        cancel.get().findViewById<TextView>(R.id.commit).apply { assertEquals("Cancel authorization", text.toString()) }.performClick()
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { cancel.get().isFinishing })
        assertEquals(0, store.healthKit(uid)["state"])
    }
}
