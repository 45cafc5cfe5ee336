/*
 * Checks the path from a connected Huawei watch to the home cards. The test loads blood pressure
 * and temperature readings into WearDeviceClient, saves the device and opens home, then changes
 * the connection state and waits on the sync work. After the worker reports done, the server store
 * must hold the uploaded readings, and the saved blood pressure sync timestamp must be close to
 * now. The home cards must then show the new values. The first sync attempt, started before the
 * state change, is expected to fail.
 */
package com.zenvolix.maiyue.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.huawei.health.industry.client.WearDeviceClient
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.app
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.view
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.worker.WorkerController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H14: once a Huawei watch is connected, the sync worker uploads its readings and the home cards show them. */
@RunWith(RobolectricTestRunner::class)
class HomeSyncTest {
    @Test
    fun connectedWatchReadingsAreUploadedAndShown() {
        val user = newUser()
        val uid = user["uid"] as String
        val id = "hw-$uid"
        val mac = "0A:0B:0C:0D:${uid.takeLast(2)}:00"
        // Readings are stamped in seconds, half an hour ago. The store holds them in milliseconds,
        // hence at * 1000 below.
        val at = System.currentTimeMillis() / 1000 - 1800
        WearDeviceClient.putDevice(id, "D10", mac, "1.0")
        WearDeviceClient.connect(app, mac, "test.connect")
        // The second entry is all zeros, and the assertion below expects only the first entry to
        // be uploaded.
        WearDeviceClient.set(id, "bloodPressure", """{"dataList":[{"startTime":$at,"systolic":142,"diastolic":91,"sphygmus":70},{"startTime":$at,"systolic":0,"diastolic":0,"sphygmus":0}]}""", null)
        WearDeviceClient.set(id, "temperatureData", """{"dataList":[{"startTime":${at + 60},"bodyTemperature":37.8,"skinTemperature":33.0}]}""", null)

        // Runs before launch, so home starts with the device saved, the state at 32 and no sync
        // state.
        val home = openHome(user) {
            DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = "huawei", name = "D10", mac = mac, deviceId = id)
            BaseService.liveConnectingDeviceState.value = 32
            WorkerController.liveSyncState.value = null
        }.get()
        // the sync home starts while the watch is still connecting gives up; the one on connecting runs
        waitFor("first sync gave up") { advance(50); WorkManager.getInstance(app).getWorkInfosForUniqueWork("data_syncing").get().any { it.state == WorkInfo.State.FAILED } }
        // Setting the state to 139 starts the sync that is expected to finish.
        BaseService.liveConnectingDeviceState.value = 139
        waitFor("sync finished") { WorkerController.liveSyncState.value == 3 }
        val bp = store.table("measure").filter { it["uid"] == uid && it["measureItemType"] == "bp" }
        assertEquals(listOf(listOf(at * 1000, 142.0, 91.0, "huawei")), bp.map { listOf(it["recordTime"], it["value1"], it["value2"], it["series"]) })
        assertEquals(listOf(37.8), store.table("measure").filter { it["uid"] == uid && it["measureItemType"] == "tw" }.map { it["value1"] })
        // The saved timestamp is in seconds and must be within five seconds of now.
        assertEquals((System.currentTimeMillis() / 1000).toDouble(), DeviceConfigMMKV.hwSyncTimestampBP.toDouble(), 5.0)

        // the upload refreshes the home cards: systolic over diastolic
        val cards = home.view<RecyclerView>(R.id.homeModuleList)
        // Finds a card by its title among the bound rows. first throws when no row matches yet,
        // which is why the wait below wraps the call in runCatching.
        fun card(title: String) = cards.findViewHolderForAdapterPosition((0 until cards.adapter!!.itemCount)
            .first { cards.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.title)?.text == title })!!.itemView
        waitFor("blood pressure card") { advance(50); runCatching { card("Blood pressure") }.getOrNull()?.findViewById<TextView>(R.id.moduleValue)?.text?.isNotEmpty() == true }
        assertEquals("142/91mmHg", card("Blood pressure").findViewById<TextView>(R.id.moduleValue).text.toString())
        // 142/91 gives "High blood pressure", while 135/85 in HomeContentTest gives "Elevated
        // blood pressure".
        assertEquals("High blood pressure", card("Blood pressure").findViewById<TextView>(R.id.subTitle).text.toString().substringAfter("·"))
        // The card shows the body temperature, not the 33.0 skin temperature.
        assertEquals("37.8°C", card("Body temperature").findViewById<TextView>(R.id.moduleValue).text.toString())
    }
}
