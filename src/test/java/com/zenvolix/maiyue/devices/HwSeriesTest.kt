/*
 * Drives a Huawei watch through the whole app against the fake WearDeviceClient and the in-memory
 * server store. The add-device screen scans and taps the watch, and a hand-built
 * HwSeriesBleService connects and binds it. The settings screen then reads and writes values on
 * the fake watch. Each stage depends on the one before, since the device stored in
 * DeviceConfigMMKV is what My devices lists and what the settings fragments query. Results are
 * checked on both sides: what the screen shows, and what valueOn or a direct query reads back from
 * the fake watch.
 */
package com.zenvolix.maiyue.devices

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.huawei.health.industry.client.WearDeviceClient
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesAlertSettingFragment
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesSocialSettingFragment
import com.zenvolix.maiyue.push.PushNotificationService
import com.google.android.material.switchmaterial.SwitchMaterial
import android.content.ComponentName
import android.provider.Settings
import com.zenvolix.maiyue.view.RulerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** A Huawei watch scanned and bound in two steps through the connection broadcast, kept by the watchdog, then one alert setting set on it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class HwSeriesTest {
    /**
     * Reads one setting back from the fake watch by idling until its asynchronous callback fires.
     * A code of 0 yields that key's value from the returned JSON, so {"TRUSleepSwitch":1} gives
     * "1". Any other code yields "error " followed by the data.
     */
    private fun valueOn(item: String): String? {
        var out: String? = null
        WearDeviceClient.query("hw-91", item) { code, data -> out = if (code == 0) JSONObject(data).get(item).toString() else "error $data" }
        AppHarness.idleUntil { out != null }
        return out
    }

    @Test
    fun bindsThroughTheBroadcastAndSetsAnAlertThreshold() {
        val user = signInFresh("13900000091")
        // the watch in range, with what it reports
        WearDeviceClient.reset()
        WearDeviceClient.putDevice("hw-91", "WATCH D2", "AA:BB:CC:00:00:91", "1.0.1")
        WearDeviceClient.set("hw-91", "batteryLevel", "64", null)
        // Seeds the alarm at threshold 120 with its switch on: the value the ruler must show later
        // and the switch the save must keep.
        WearDeviceClient.set("hw-91", "maxHeartRateAlarm", "{\"switch\":1,\"threshold\":120}", null)

        // the add-device screen scans once its permissions are granted; tapping the watch starts the service,
        // which connects it and binds it on the connection broadcast
        val app = shadowOf(RuntimeEnvironment.getApplication())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adding = Robolectric.buildActivity(AddNewDeviceActivity::class.java).setup()
        val found = adding.get().findViewById<RecyclerView>(R.id.scanDeviceList)
        assertTrue(AppHarness.idleUntil { found.childCount == 1 })
        found.tap("WATCH D2")
        // Robolectric only records a started service, so the service is built from the intent the
        // tap recorded and given its create and start calls by hand.
        Robolectric.buildService(HwSeriesBleService::class.java, app.nextStartedService).create().startCommand(0, 1)
        // advanceUntil runs the main looper's clock in 100 ms steps between checks, so work the
        // connection posts with a delay still gets to run.
        assertTrue(advanceUntil { BaseService.liveConnectingDeviceState.value == 139 })
        assertEquals(MyDeviceActivity::class.java, AppHarness.next()!!.javaClass)
        adding.pause().stop().destroy() // it finished itself on success
        assertEquals("hw-91", DeviceConfigMMKV.deviceInfo?.deviceId)
        assertEquals(64, BaseService.liveDeviceBattery.value)
        assertTrue(AppHarness.server.store.table("device").any { it["uid"] == user.uid && it["mac"] == "AA:BB:CC:00:00:91" && it["state"] == 1 })
        // These switches are polled with the clock running, since they may reach the watch only
        // after the bind has completed.
        assertTrue(advanceUntil { valueOn("TRUSleepSwitch") == "1" })
        assertEquals("1", valueOn("bloodOxygenSwitch"))

        // the watchdog reconnects a dropped link after three minutes
        BaseService.liveConnectingDeviceState.value = 201
        // Three minutes of main-looper time let the watchdog's delayed work run before the state
        // is polled again for 139.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertTrue(advanceUntil { BaseService.liveConnectingDeviceState.value == 139 })

        // settings: the high heart-rate alarm shows the watch's threshold and sets a new one
        val screen = openSettingsFromMyDevices() as FragmentActivity
        assertEquals(HwSeriesDeviceSettingsActivity::class.java, screen.javaClass)
        screen.findViewById<View>(R.id.functionRecyclerView).tap(screen.getString(R.string.high_heart_rate_alert))
        val alert = screen.shown<HwSeriesAlertSettingFragment>()!!.requireView()
        val value = alert.findViewById<TextView>(R.id.highAlertValue)
        val ruler = alert.findViewById<RulerView>(R.id.highValueRulerView)
        assertTrue(AppHarness.idleUntil { ruler.currentValue == 120f })
        // drag(6) moves six marks of 10 dp each, so the ruler goes from the watch's 120 to 126.
        ruler.drag(6)
        assertEquals("126", value.text.toString())
        alert.findViewById<View>(R.id.saveSetting).performClick()
        // The fragment closing shows that the save has finished; only then is the fake watch
        // queried for what was written.
        assertTrue(AppHarness.idleUntil { screen.supportFragmentManager.fragments.none { it is HwSeriesAlertSettingFragment } })
        var saved: String? = null
        WearDeviceClient.query("hw-91", "maxHeartRateAlarm") { _, data -> saved = data }
        AppHarness.idleUntil { saved != null }
        // The new threshold has reached the watch, and the switch seeded as 1 keeps its value.
        assertEquals(126, JSONObject(saved!!).getInt("threshold"))
        assertEquals(1, JSONObject(saved!!).getInt("switch"))

        // notifications: a switch the watch refuses to set goes back to the watch's state
        val context = RuntimeEnvironment.getApplication()
        // Lists the app's PushNotificationService among the enabled notification listeners, the
        // secure setting Android keeps for granted notification access.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, PushNotificationService::class.java).flattenToString())
        WearDeviceClient.set("hw-91", "notificationPushSwitch", "1", null)
        screen.findViewById<View>(R.id.functionRecyclerView).tap(screen.getString(R.string.message_notification))
        val toggle = screen.shown<HwSeriesSocialSettingFragment>()!!.requireView().findViewById<SwitchMaterial>(R.id.switchToggle)
        assertTrue(AppHarness.idleUntil { toggle.isChecked })
        WearDeviceClient.disconnect("hw-91")
        // The watch is disconnected before the tap, so the write fails; the toggle must end up
        // checked again, because the watch still holds 1.
        toggle.performClick()
        assertTrue(AppHarness.idleUntil { ShadowToast.getTextOfLatestToast()?.contains("device not connected") == true })
        assertTrue(toggle.isChecked)
        screen.onBackPressed()
        assertTrue(AppHarness.idleUntil { screen.supportFragmentManager.fragments.none { it is HwSeriesSocialSettingFragment } })
        // Without this reset, the toast check below would pass on the toast left by the
        // notification step, since both carry the same text.
        ShadowToast.reset()

        // a watch out of reach: the alarm screen tells the watch's error and closes
        WearDeviceClient.disconnect("hw-91")
        // Opening the low alarm on a disconnected watch must show the watch's error and then close
        // the fragment by itself.
        screen.findViewById<View>(R.id.functionRecyclerView).tap(screen.getString(R.string.low_heart_rate_alert))
        assertTrue(AppHarness.idleUntil { ShadowToast.getTextOfLatestToast()?.contains("device not connected") == true })
        assertTrue(AppHarness.idleUntil { screen.supportFragmentManager.fragments.none { it is HwSeriesAlertSettingFragment } })
    }
}
