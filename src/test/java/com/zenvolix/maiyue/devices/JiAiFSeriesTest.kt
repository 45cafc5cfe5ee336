/*
 * Checks that three JiAi F settings screens read a seeded server config and write the user's
 * changes back to it through the bound watch. The config row added after binding supplies every
 * starting value. Each later step polls configOf until the server row shows the change. The sleep
 * dialog's next step opens the measure dialog, so those two steps must run in that order.
 */
package com.zenvolix.maiyue.devices

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.ListDialogFragment
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesBPCalibrationFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesMeasureSettingDialogFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesSleepTimeDialogFragment
import com.zenvolix.maiyue.view.RulerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A JiAi F-series watch's BP calibration, sleep time and measure intervals, from its settings screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class JiAiFSeriesTest {
    @Test
    fun calibrationSleepTimeAndMeasureIntervalsReachTheWatch() {
        val imei = "860000000000081"
        // The alias is stored both on the server's device row and in the app's device info, as
        // bindNetworkWatch writes them.
        val user = bindNetworkWatch("jiai-f", imei, "jiai-f-l18")
        AppHarness.server.store.add("deviceConfig", "imei" to imei, "bldstart" to 1800, "wdstart" to 0, "location" to 600,
            "gpsswitch" to 1, "calibrateSbp" to 130.0, "calibrateDbp" to 85.0, "sleepSwitch" to "0",
            "sleepTimeStart" to "2230", "sleepTimeEnd" to "0700")
        val screen = openSettingsFromMyDevices() as FragmentActivity
        assertEquals(JiAiFSeriesDeviceSettingsActivity::class.java, screen.javaClass)
        // The settings are first cached in DeviceConfigMMKV; waiting until the seeded 130.0
        // appears there means the fragments below open after the config has loaded.
        assertTrue(AppHarness.idleUntil { DeviceConfigMMKV.jiAiFSettings?.calibrateSbp == 130.0 })
        val functions = screen.findViewById<RecyclerView>(R.id.functionRecyclerView)

        // BP calibration: the rulers start at the watch's values; the user's age and sex go with the new ones
        functions.tap(screen.getString(R.string.bp_calibration))
        val calibration = screen.shown<JiAiFSeriesBPCalibrationFragment>()!!.requireView()
        assertEquals("130", calibration.findViewById<TextView>(R.id.sbpBaseValue).text.toString())
        calibration.findViewById<RulerView>(R.id.sbpBaseRuler).drag(5)
        // Five marks right of centre move the systolic base from 130 to 135.
        assertEquals("135", calibration.findViewById<TextView>(R.id.sbpBaseValue).text.toString())
        calibration.findViewById<View>(R.id.saveSetting).performClick()
        assertTrue(AppHarness.idleUntil { configOf(imei)["calibrateSbp"] == 135.0 })
        // The diastolic value is sent unchanged at 85.0, together with the age and sex of the
        // signed-in profile.
        assertEquals(listOf(85.0, user.age, user.sex), listOf("calibrateDbp", "calibrateAge", "calibrateSex").map { configOf(imei)[it] })

        // sleep time: the stored "HHmm" range is shown and sent back with the switch on
        AppHarness.idleUntil { screen.supportFragmentManager.fragments.none { it is JiAiFSeriesBPCalibrationFragment } }
        functions.tap(screen.getString(R.string.sleep_time))
        val sleep = screen.shown<JiAiFSeriesSleepTimeDialogFragment>()!!.requireView()
        // The stored "HHmm" start "2230" is shown as "22:30".
        assertEquals("22:30", sleep.findViewById<TextView>(R.id.startSleepTime).text.toString())
        sleep.findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked = true
        sleep.findViewById<View>(R.id.nextStep).performClick()
        assertTrue(AppHarness.idleUntil { configOf(imei)["sleepSwitch"] == "1" })
        // Only the switch changed; the range goes back exactly as it was stored.
        assertEquals("2230" to "0700", configOf(imei)["sleepTimeStart"] to configOf(imei)["sleepTimeEnd"])

        // then the measure intervals: HR and BP every 30 minutes, changed to 60
        val measure = screen.shown<JiAiFSeriesMeasureSettingDialogFragment>()!!.requireView()
        val rows = measure.findViewById<RecyclerView>(R.id.measureList)
        // Rows are looked up only after the adapter has filled all three.
        assertTrue(AppHarness.idleUntil { rows.childCount == 3 })
        val hrRow = rows.withText(screen.getString(R.string.hr_and_bp))!!.parent as View
        val interval = hrRow.findViewById<TextView>(R.id.measureInterval)
        // bldstart is held in seconds: 1800 is shown as 30min, and choosing 60min writes 3600.
        assertEquals("30min", interval.text.toString())
        interval.performClick()
        screen.shown<ListDialogFragment<*>>()!!.requireView().tap("60min")
        assertTrue(AppHarness.idleUntil { configOf(imei)["bldstart"] == 3600 })
        // Besides the server row, the list itself must redraw to show the new interval.
        assertTrue(AppHarness.idleUntil { rows.withText("60min") != null })
        // temperature is off (interval 0): switching it on gives the watch a working interval
        (rows.withText(screen.getString(R.string.temperature))!!.parent as View).findViewById<SwitchMaterial>(R.id.measureToggle).performClick()
        // Switching temperature on writes 600, in the same seconds as the other intervals, in
        // place of the seeded 0.
        assertTrue(AppHarness.idleUntil { configOf(imei)["wdstart"] == 600 })
    }
}
