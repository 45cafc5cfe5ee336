/*
 * Tests the heart hub and the ECG and PPG screens reached from it, on measurements seeded by
 * openHub. tapRow lays the window out at a fixed size, so that the RecyclerView creates its rows,
 * and clicks the first row whose texts contain the given text. openRow repeats tapRow while idling
 * and returns the activity the tap started, so screens are chained hub to list to detail. ECG
 * interpretation is checked against the member's membership entry in the server store, which the
 * tests change between openings. Device routing uses the process-wide DeviceConfigMMKV and the
 * BaseService connection state.
 */
package com.zenvolix.maiyue.data

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.data.heart.GuideBindEcgDeviceActivity
import com.zenvolix.maiyue.module.data.heart.HeartEcgDetailXtActivity
import com.zenvolix.maiyue.module.data.heart.HeartEcgMeasureActivity
import com.zenvolix.maiyue.module.data.heart.HeartEcgSummaryXtActivity
import com.zenvolix.maiyue.module.data.heart.HeartPpgDataXtActivity
import com.zenvolix.maiyue.module.data.heart.HeartPpgDetailXtActivity
import com.zenvolix.maiyue.module.data.heart.HeartRateDataActivity
import com.zenvolix.maiyue.module.h5.ShowRechargeActivity
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.toPatternString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Lays the screen out and taps the row of list [listId] that shows [text]; false while there is none. */
internal fun Activity.tapRow(listId: Int, text: String): Boolean {
    val root = window.decorView
    // Measures and lays out at 1080 by 1920, so the RecyclerView has rows to search.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    val list = findViewById<RecyclerView>(listId)
    for (i in 0 until list.childCount) {
        val row = list.getChildAt(i)
        // Children that are not ViewGroups are skipped. A match is a substring of any text in the
        // row, and performClick's result is returned.
        if (AppHarness.texts(row as? ViewGroup ?: continue).any { text in it }) return row.performClick()
    }
    // False makes openRow keep idling until the row appears.
    return false
}

/** Opens the screen that tapping the row of [listId] showing [text] starts. */
internal fun Activity.openRow(listId: Int, text: String): Activity {
    // The failure message lists every text on the screen, to show which rows were there.
    assertTrue("no row '$text' in ${screen()}", AppHarness.idleUntil { tapRow(listId, text) })
    return AppHarness.next()!!
}

@RunWith(RobolectricTestRunner::class)
class HeartHubTest {
    private val now = System.currentTimeMillis()
    private val store get() = AppHarness.server.store

    /**
     * The ecg result is a code; the rest of object1 keeps fixed values for the average rate, HRV,
     * sample frequency and a three-point signal.
     */
    private fun ecg(result: Int, at: Long, bpm: Double = 70.0) = mapOf("measureItemType" to "heart_ecg", "recordTime" to at,
        "object1" to mapOf("ecgResult" to result, "avgHeartRate" to bpm, "avgHrv" to 40.0, "frequency" to 250, "originSign" to "[0.1,0.3,-0.2]"))

    @Test
    fun heartHubJudgesTheLatestReadingsAndOpensTheHeartRateDay() {
        val t = now - 2 * 3600_000
        // 72 bpm an hour before t, then 112 bpm with HRV 46 at t. The risk follows the latest
        // heart rate, 112.
        val hub = openHub("Heart",
            measure("heart_rate", t - 3600_000, 72.0),
            measure("heart_hrv", t, 46.0),
            measure("heart_rate", t, 112.0))
        assertTrue(AppHarness.idleUntil { "112" in hub.screen() && "46" in hub.screen() })
        assertEquals("Heart rate too high", hub.risk())
        val day = hub.openRow(R.id.heartModuleList, "112")
        assertEquals(HeartRateDataActivity::class.java, day.javaClass)
        // The heart-rate day screen opens on the date of the reading that was tapped.
        assertEquals(t.toPatternString("yyyy-MM-dd"), day.text(R.id.plainContent))
    }

    @Test
    fun ecgStatisticsCountTheResultsAndStartMeasuringRoutesByDevice() {
        // Five results at increasing times. The three latest carry the codes 4, 17 and 8.
        val hub = openHub("Heart", ecg(0, now - 9000_000), ecg(1, now - 8000_000), ecg(4, now - 7000_000), ecg(17, now - 6500_000), ecg(8, now - 6000_000))
        val ecg = hub.openRow(R.id.heartModuleList, "ECG")
        assertEquals(HeartEcgSummaryXtActivity::class.java, ecg.javaClass)
        // The right-hand summary starts with the total count, five records.
        assertTrue(AppHarness.idleUntil { ecg.text(R.id.rightSummaryInfo).startsWith(forString(R.string.total_measure_count) + "\n5") })
        // normal = NORMAL + SINUS_RHYTHM; abnormal leaves out noise and uncertain results
        assertTrue(ecg.text(R.id.leftSummaryInfo).contains("\n2"))
        assertTrue(ecg.text(R.id.middleSummaryInfo).contains("\n2"))
        assertTrue(ecg.text(R.id.label4), ecg.text(R.id.label4).contains(": 1"))
        // the three latest records: noise, ventricular premature beats, atrial fibrillation
        val previews = listOf(R.string.ecg_noise, R.string.ventricular_premature_beats, R.string.af).map { forString(it) }
        // containsAll ignores order, so only the three texts themselves are checked.
        assertTrue(AppHarness.idleUntil { AppHarness.texts(ecg.findViewById(R.id.ecgPreRecyclerView)).containsAll(previews) })

        ecg.findViewById<View>(R.id.startDetect).performClick()
        // With no device saved, starting a measurement only shows a toast.
        assertEquals(forString(R.string.no_health_device), ShadowToast.getTextOfLatestToast())
        DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = ProductType.GSeries.product, name = "G1", mac = "AA:BB", password = "0000")
        // With a G watch saved and the state at 139, the measure screen opens.
        BaseService.liveConnectingDeviceState.value = 139
        ecg.findViewById<View>(R.id.startDetect).performClick()
        assertEquals(HeartEcgMeasureActivity::class.java, AppHarness.next()!!.javaClass)
        // With the same watch but state 0, the guide to binding an ECG device opens.
        BaseService.liveConnectingDeviceState.value = 0
        ecg.findViewById<View>(R.id.startDetect).performClick()
        assertEquals(GuideBindEcgDeviceActivity::class.java, AppHarness.next()!!.javaClass)
        // Clears the process-wide device, so later tests start without one.
        DeviceConfigMMKV.deviceInfo = null
    }

    @Test
    fun ecgInterpretationIsRefusedUntilTheServerHoldsAPaidMembership() {
        // Result 4 is shown as atrial fibrillation, as the detail's first data field checks, and
        // 88 bpm appears as the average rate.
        val hub = openHub("Heart", ecg(4, now - 3600_000, 88.0))
        val uid = UserConfigMMKV.selectedFamilyId!!
        // The server's own map for the record, so its unlocked key can be checked after each step.
        val record = store.table("measure").last()
        val summary = hub.openRow(R.id.heartModuleList, "ECG")
        val af = forString(R.string.af)
        var detail = summary.openRow(R.id.ecgPreRecyclerView, af)
        assertEquals(HeartEcgDetailXtActivity::class.java, detail.javaClass)
        assertTrue(AppHarness.idleUntil { detail.shown(R.id.analyzeOnce) && detail.text(R.id.avgHeartRate).contains("88") })
        assertEquals(af, detail.text(R.id.subModuleData1))
        // not a member: the automatic unlock is refused, the record stays shaded, a single interpretation costs 2
        AppHarness.idleUntil(1500) { false }
        assertTrue(detail.shown(R.id.shadeLayout) && !detail.shown(R.id.analyseContent) && !detail.shown(R.id.interpret))
        assertTrue(detail.text(R.id.analyzeOnce).contains("2"))
        assertNotEquals(true, record["unlocked"])
        detail.findViewById<View>(R.id.analyzeOnce).performClick()
        val pay = AppHarness.next()!!
        assertEquals(ShowRechargeActivity::class.java, pay.javaClass)
        // Paying on the recharge screen reports "unpaid", and the record stays locked.
        pay.findViewById<View>(R.id.pay).performClick()
        assertEquals(forString(R.string.unpaid), ShadowToast.getTextOfLatestToast())
        assertNotEquals(true, record["unlocked"])

        // the server now holds a membership with two interpretations: one is used to unlock this record
        store.vip[uid] = mutableMapOf("vipType" to 1, "vipState" to 1, "ecgNumber" to 2)
        // Opens the detail again from the summary, so it loads with the new membership.
        detail = summary.openRow(R.id.ecgPreRecyclerView, af)
        assertTrue(AppHarness.idleUntil { detail.shown(R.id.interpret) })
        detail.findViewById<View>(R.id.interpret).performClick()
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { detail.shown(R.id.analyseContent) })
        assertTrue(detail.text(R.id.analyseContent), detail.text(R.id.analyseContent).contains("Atrial fibrillation. Average heart rate 88 bpm"))
        assertFalse(detail.shown(R.id.shadeLayout))
        assertEquals(true, record["unlocked"])
        // Using one interpretation lowers the count from 2 to 1.
        assertEquals(1, (store.vip[uid]!!["ecgNumber"] as Number).toInt())
        // the record is deleted meanwhile: opening it again says the loading failed
        store.table("measure").remove(record)
        detail = summary.openRow(R.id.ecgPreRecyclerView, af)
        assertTrue(AppHarness.idleUntil { forString(R.string.base_list_error) in detail.screen() })
    }

    @Test
    fun anActiveExpertMemberSeesTheInterpretationWithoutUsingOne() {
        // vipType 3 with ecgNumber 0: the analysis shows although no interpretations are left.
        val hub = openHub("Heart", ecg(0, now - 3600_000, 66.0))
        val uid = UserConfigMMKV.selectedFamilyId!!
        store.vip[uid] = mutableMapOf("vipType" to 3, "vipState" to 1, "ecgNumber" to 0)
        val detail = hub.openRow(R.id.heartModuleList, "ECG").openRow(R.id.ecgPreRecyclerView, forString(R.string.no_abnormal))
        assertTrue(AppHarness.idleUntil { detail.shown(R.id.analyseContent) })
        assertTrue(detail.text(R.id.analyseContent).contains("Normal. Average heart rate 66 bpm"))
        // The record is never marked unlocked, so none was used.
        assertNotEquals(true, store.table("measure").last()["unlocked"])
    }

    @Test
    fun ppgDetailShowsTheRatesAndResultOfTheMeasurement() {
        val t = now - 3600_000
        // PPG rates 70, 80 and 96 give an average of 82 (246 / 3), a minimum of 70 and a maximum
        // of 96. The row shows them as "70 ~ 96".
        val hub = openHub("Heart", mapOf("measureItemType" to "heart_ppg", "recordTime" to t, "value1" to 80.0,
            "object1" to mapOf("gradeCode" to 7, "frequency" to 25, "ppg1Array" to listOf(1, 3, 2), "periodPpgList" to listOf(70, 80, 96))))
        val list = hub.openRow(R.id.heartModuleList, "PPG")
        assertEquals(HeartPpgDataXtActivity::class.java, list.javaClass)
        val detail = list.openRow(R.id.dataList, "70 ~ 96")
        assertEquals(HeartPpgDetailXtActivity::class.java, detail.javaClass)
        assertTrue(AppHarness.idleUntil { detail.text(R.id.ppgContent).isNotEmpty() })
        assertTrue(detail.text(R.id.avgHeartRate).contains("82") && detail.text(R.id.minHeartRate).contains("70") && detail.text(R.id.maxHeartRate).contains("96"))
        // gradeCode 7 gives the irregular-heart-rate title.
        assertEquals(forString(R.string.irregular_heart_rate), detail.text(R.id.ppgTitle))
        assertTrue(detail.text(R.id.ppgContent), detail.text(R.id.ppgContent).startsWith("Average heart rate 82 bpm (70 ~ 96). Irregular heart rate."))
        // The detail's time is the reading's recordTime, to the minute.
        assertEquals(t.toPatternString("yyyy-MM-dd HH:mm"), detail.text(R.id.dateTime))
    }

    @Test
    fun previewHeartHubKeepsTheArticlesHidden() = previewHub({ openHub("Heart") }) { "Heart quiz" in it.screen() }
}
