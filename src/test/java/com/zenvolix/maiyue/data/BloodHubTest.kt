/*
 * Shared helpers and tests for the health hubs. openHub signs in a new member and seeds the server
 * with their measurements, a questionnaire and an article. It builds the home card a hub is opened
 * from (a card exists only when there are measurements) and returns the started hub. The small
 * Activity and View extensions read texts, visibility, list rows and chart entries from the
 * screen. openHubPastThePrompt and previewHub build on openHub for hubs with no data and for the
 * preview build. The tests then compare the hub's texts with what the seeded values should give.
 */
package com.zenvolix.maiyue.data

import java.util.Calendar
import backend.Store
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.github.mikephil.charting.charts.Chart
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.CardModule
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.data.bf.BloodFatsDataSummaryActivity
import com.zenvolix.maiyue.module.data.bf.BloodFatsHistoryActivity
import com.zenvolix.maiyue.module.data.bp.BloodPressureDataActivity
import com.zenvolix.maiyue.module.home.toModuleDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Signs in a fresh member with a complete profile (170 cm, male, born 1980), gives the backend their measurements
 * (and the hub's questionnaire and article), and opens the hub the way a home card does (toModuleDetail).
 */
internal fun openHub(cardType: String, vararg measures: Map<String, Any?>, seed: (uid: String) -> Unit = {}): Activity {
    // Signs out first, because the stores are process-wide and would otherwise keep an earlier
    // member.
    CommonApp.obtain<App>().onSignOut()
    val store = AppHarness.server.store
    // The phone number is taken from nanoTime modulo 100000000, so it varies between calls.
    val u = store.addUser(phone = "139${System.nanoTime() % 100000000}")
    // Writes the same profile the User below carries, so the server and the phone agree.
    u["height"] = 170.0; u["weight"] = 70.0; u["m62"] = 80.0; u["birthday"] = "1980-05-01"
    val uid = u["uid"] as String
    CommonApp.obtain<App>().onSignIn(User(uid, "Ann", null, 1, Store.ageOf("1980-05-01"), "1980-05-01", 170.0, 70.0, 80.0))
    // Each measure map is spread into pairs after the uid.
    for (m in measures) store.add("measure", "uid" to uid, *m.toList().toTypedArray())
    // Lets a test add more rows for this uid before the hub opens.
    seed(uid)
    // Both rows are keyed by the card type, so each hub finds its own quiz and article.
    store.add("questionnaire", "moduleCode" to cardType, "title" to "$cardType quiz", "questionnaire" to 7)
    store.add("article", "moduleCode" to cardType, "title" to "$cardType read", "articleDuid" to "a1")
    // The card's time is the latest recordTime, and its other fields are zero or null. With no
    // measures, maxOfOrNull gives null and no card is built.
    val card = measures.maxOfOrNull { it["recordTime"] as Long }?.let { CardModule.CardData(0.0, 0.0, 0.0, it, null, null, null, null, null, null, null) }
    // Opens the hub from a blank activity through toModuleDetail, as a home card does.
    Robolectric.buildActivity(Activity::class.java).setup().get().toModuleDetail(CardModule(cardType, null, null, null, card))
    // With a card, waits until the article title shows, which marks the hub as loaded. Without
    // one, returns at once.
    return AppHarness.next()!!.also { hub -> if (card != null) assertTrue(AppHarness.idleUntil { "$cardType read" in hub.screen() }) }
}

/**
 * value2 and value3 default to 0.0 for single-value readings.
 */
internal fun measure(type: String, time: Long, v1: Double, v2: Double = 0.0, v3: Double = 0.0) =
    mapOf("measureItemType" to type, "recordTime" to time, "value1" to v1, "value2" to v2, "value3" to v3)

/** A time in 2026. */
internal fun at(month: Int, day: Int, hour: Int, minute: Int = 0) =
    Calendar.getInstance().apply { clear(); set(2026, month - 1, day, hour, minute) }.timeInMillis

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun Activity.shown(id: Int) = findViewById<View>(id).isShown
internal fun Activity.screen() = AppHarness.texts(window.decorView)
/**
 * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !! then
 * fails the test.
 */
internal fun Activity.row(list: Int, i: Int) = findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView
internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Flattens the entries of every data set of the chart into one list.
 */
internal fun Activity.entries(chart: Int) = findViewById<Chart<*>>(chart).data!!.dataSets.flatMap { it.entries }
internal fun Activity.risk() = text(R.id.xTHealthCardLevel)

/** The user leaves the screen and comes back to it. */
internal fun Activity.comeBack() = InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(this@comeBack); callActivityOnResume(this@comeBack) }

/** Opens a hub that offers the evaluation to a member without data, declines it, and opens the hub again. */
internal fun openHubPastThePrompt(cardType: String): Activity {
    // Has no measures, so the hub opens on the evaluation offer.
    val hub = openHub(cardType)
    assertTrue(AppHarness.idleUntil { hub.shown(R.id.notToEvaluateBsYet) })
    hub.findViewById<View>(R.id.notToEvaluateBsYet).performClick()
    // A second instance of the same hub class with the same intent, standing for the member's next
    // visit.
    return Robolectric.buildActivity(hub.javaClass, hub.intent).setup().get()
}

/** As the preview build, [open] a hub; once [loaded] holds, the module's article stays hidden. */
internal fun previewHub(open: () -> Activity, loaded: (Activity) -> Boolean) {
    // The preview flag is a system property read while the hub opens.
    System.setProperty("maiyue.preview", "true")
    try {
        val hub = open()
        assertTrue(AppHarness.idleUntil { loaded(hub) })
        // Both the article title layout and the article list must be GONE, not just hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.articleTitleLayout, R.id.articleRecyclerView).map { hub.findViewById<View>(it).visibility })
    } finally {
        // Cleared in finally, so a failed assertion leaves no later test in preview mode.
        System.clearProperty("maiyue.preview")
    }
}

/** D1-D3: the blood lipid, blood pressure and blood sugar hubs show what the member's measurements give. */
@RunWith(RobolectricTestRunner::class)
class BloodHubTest {
    private val now = System.currentTimeMillis()
    private val hour = 3600_000L

    @Test
    fun bloodLipidHub() {
        // The three values show in rows 0 to 2 in that order. Row 0, showing 4.1, carries the LDL
        // risk, and 4.1 is above the 3.4 mmol/L named as normal.
        val hub = openHub("BloodLipids", measure("blood_fat", now - hour, 4.1, 1.3, 5.0))
        assertEquals("LDL cholesterol too high", hub.risk())
        assertTrue(hub.shown(R.id.functionButton))
        assertEquals(listOf("4.1", "1.3", "5.0"), (0..2).map { hub.row(R.id.bloodFatsModuleList, it).text(R.id.subModuleData1) })
        assertEquals("LDL cholesterol too high", hub.row(R.id.bloodFatsModuleList, 0).text(R.id.subModuleRiskContent))
        assertEquals("Normal: below 3.4 mmol/L", hub.row(R.id.bloodFatsModuleList, 0).text(R.id.rangeTip))
        assertEquals("LDL cholesterol goal\n< 3.4 mmol/L", hub.text(R.id.targetContent))
        assertTrue("BloodLipids quiz" in hub.screen())
        hub.row(R.id.bloodFatsModuleList, 1).performClick()
        assertEquals(BloodFatsHistoryActivity::class.java, AppHarness.next()!!.javaClass)
        // the reading is deleted meanwhile: back on the hub, the emptied rows show no range tip
        AppHarness.server.store.table("measure").removeIf { it["uid"] == UserConfigMMKV.selectedFamilyId }
        // Pausing and resuming makes the hub load the member's data again.
        hub.comeBack()
        val list = hub.findViewById<RecyclerView>(R.id.bloodFatsModuleList)
        // Uses a nullable chain, because the row's holder can be missing while the list reloads.
        assertTrue(AppHarness.idleUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.subModuleData1)?.isShown == false })
        assertFalse(hub.row(R.id.bloodFatsModuleList, 0).findViewById<View>(R.id.rangeTip).isShown)
    }

    @Test
    fun bloodPressureHub() {
        // Two readings 26 hours and 1 hour old. The rows show the latest, 132/84, not 150/96.
        val hub = openHub("BloodPressure", measure("bp", now - 26 * hour, 150.0, 96.0, 70.0), measure("bp", now - hour, 132.0, 84.0, 72.0))
        assertEquals("Elevated blood pressure", hub.risk())
        // systolic and diastolic rows; the pulse row, last, is left out
        assertEquals(2, hub.findViewById<RecyclerView>(R.id.bpModuleList).adapter!!.itemCount)
        assertEquals("132/84", hub.row(R.id.bpModuleList, 0).text(R.id.subModuleData1))
        assertEquals("Elevated blood pressure", hub.row(R.id.bpModuleList, 1).text(R.id.subModuleRiskContent))
        // The targets shown are 130 and 80. The latest reading, 132/84, is above both.
        assertEquals(listOf("130 mmHg", "80 mmHg"), listOf(hub.text(R.id.systolic), hub.text(R.id.diastolic)))
        assertTrue("BloodPressure quiz" in hub.screen())
        hub.row(R.id.bpModuleList, 0).performClick()
        assertEquals(BloodPressureDataActivity::class.java, AppHarness.next()!!.javaClass)
    }

    @Test
    fun bloodSugarHub() {
        // For blood sugar, value1 chooses the row and value2 is the reading. 1.0 with 7.2 lands in
        // the fasting row and 2.0 with 6.5 in the after-a-meal row, as the row check below shows.
        val hub = openHub("BloodSugar", measure("bs", now - 2 * hour, 1.0, 7.2), measure("bs", now - hour, 2.0, 6.5),
            measure("ghb", now - 3 * hour, 6.8), measure("ua", now - 4 * hour, 450.0), measure("uc", now - 5 * hour, 0.3)) {
            // A bound glucometer for this member, whose IMEI the bind screen shows at the end.
            AppHarness.server.store.add("glucometer", "uid" to it, "imei" to "860001", "state" to 1, "del_state" to 0, "update_time" to now)
        }
        // Waits for the urine value, which here stands for the whole hub having loaded.
        assertTrue(AppHarness.idleUntil { hub.text(R.id.ucValue).isNotEmpty() })
        assertTrue(hub.risk().contains("Fasting blood sugar too high"))
        assertFalse(hub.shown(R.id.functionButton))
        // rows: before a meal, after a meal, fasting, random
        assertEquals(listOf("--", "6.5", "7.2", "--"), (0..3).map { hub.row(R.id.bsDataList, it).text(R.id.valueText).substringBefore("mmol") })
        // Rows 1 and 2 hold 6.5, labelled "Normal", and 7.2, labelled "Too high".
        assertEquals(listOf("Normal", "Too high"), (1..2).map { hub.row(R.id.bsDataList, it).text(R.id.labelText) })
        // the chart's normal, low and high points
        assertEquals(listOf(listOf(6.5f), listOf(), listOf(7.2f)), hub.findViewById<Chart<*>>(R.id.bsChart).data!!.dataSets.map { it.entries.map { e -> e.y } })
        // Counts the two blood sugar readings of the last 30 days: one high and none low.
        assertEquals("Last 30 days: 2 readings, 1 high, 0 low.", hub.text(R.id.bsDescText))
        assertEquals(listOf("6.8", "Too high"), listOf(hub.text(R.id.hb1AcSubModuleData1), hub.text(R.id.hb1AcSubModuleRiskContent)))
        // Uric acid 450.0 is too high and the other urine value, 0.3, is normal; each keeps its
        // own unit.
        assertEquals(listOf("450.0µmol/L", "Too high", "0.3mmol/L", "Normal"),
            listOf(R.id.uaValue, R.id.uaValueLabel, R.id.ucValue, R.id.ucValueLabel).map { hub.text(it) })
        assertEquals("Glucometer bound", hub.text(R.id.bindGlucometer))
        hub.findViewById<View>(R.id.bindGlucometer).performClick()
        assertTrue(AppHarness.texts(AppHarness.next()!!.window.decorView).any { "IMEI 860001" in it })
    }

    @Test
    fun lipidHubWithoutDataOffersTheEvaluationOnlyOnce() {
        // No measures, so no card is built and openHub returns without waiting.
        val hub = openHub("BloodLipids")
        assertTrue(AppHarness.idleUntil { "No blood lipid data yet" in hub.screen() })
        // Declining the offer replaces the no-data message with the hub and its article.
        hub.findViewById<View>(R.id.notToEvaluateBsYet).performClick()
        assertTrue(AppHarness.idleUntil { "BloodLipids read" in hub.screen() && "No blood lipid data yet" !in hub.screen() })
        // the member was offered it: the next visit opens straight on the (empty) hub
        val again = Robolectric.buildActivity(BloodFatsDataSummaryActivity::class.java, hub.intent).setup().get()
        assertTrue(AppHarness.idleUntil { "BloodLipids read" in again.screen() })
        assertFalse("No blood lipid data yet" in again.screen())
        // With no readings, the risk reads "--".
        assertEquals("--", again.risk())
    }

    @Test
    fun previewHubsKeepTheArticlesHidden() {
        // The lipid hub goes through its offer first, because without data it opens on the offer.
        previewHub({ openHubPastThePrompt("BloodLipids") }) { "BloodLipids quiz" in it.screen() }
        previewHub({ openHub("BloodPressure") }) { "BloodPressure quiz" in it.screen() }
        // A single urine reading for blood sugar, so the hub's loaded state can be seen as ucValue
        // getting text.
        previewHub({ openHub("BloodSugar") { uid -> AppHarness.server.store.add("measure", "uid" to uid, *measure("uc", now - hour, 0.3).toList().toTypedArray()) } }) {
            it.text(R.id.ucValue).isNotEmpty()
        }
    }
}
