/*
 * Drives the device screens against the test server's store and the Bluetooth and watch SDK
 * clients. Each test starts from signIn, a fresh user whose G watch is bound both on the phone
 * (DeviceConfigMMKV) and on the server. Tests move the shared BaseService live values, read rows
 * through devices(), and run the services the app asks to start by hand. A G watch's replies are
 * fed into the SDK as notify frames through watchSays. freshRadio must run before the screen that
 * connects, so that the SDK's new client is the one those frames reach.
 */
package com.zenvolix.maiyue.connect

import backend.Store
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evmero.protocol.AbstractBleOperate
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.ble.BleGattConstants
import com.evmero.protocol.model.enums.EFunctionStatus
import com.google.android.material.tabs.TabLayout
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.model.BleGattProfile
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.common.FreeMemberGuideDialogFragment
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.ScanContainerActivity
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesBleService
import com.inuker.bluetooth.library.search.SearchResult
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesBleService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesWeatherFragment
import com.touchgui.sdk.TGDeviceClient
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.home.HomeXtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** My devices and the free-member gift, unbinding, a G watch through the watch SDK, an S watch bound and given the weather. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /**
     * Read on each access, so every use goes to the harness server's current store.
     */
    private val store get() = AppHarness.server.store
    private lateinit var uid: String
    /**
     * The fifth octet is a random two-digit number, so the mac differs between test runs. JUnit
     * builds a new instance for each test, so each test also gets its own mac.
     */
    private val mac = "C4:7C:8D:6A:${(10..99).random()}:02"
    /**
     * A getter that builds a new PlatformSupportDevice on every read, always with the current mac
     * and the same product, name and password.
     */
    private val watch get() = PlatformSupportDevice(product = "bestlink-g", name = "G watch", mac = mac, password = "0000")

    /** A signed-in user with a complete profile whose G watch was bound before (kept on the phone and the server). */
    @Before
    fun signIn() {
        // Signs out first, because the stores are process-wide and would otherwise keep the user
        // of an earlier test.
        CommonApp.obtain<App>().onSignOut()
        // Resets the process-wide connection state to 201, the value that unbinding is later
        // expected to restore.
        BaseService.liveConnectingDeviceState.value = 201
        // A random eight-digit phone number, so every test adds a separate user to the shared
        // server store.
        uid = store.addUser(phone = "139${(10000000..99999999).random()}")["uid"] as String
        // Completes the profile on the server with the same values as the User signed in next, so
        // the launcher's routing and the server agree.
        store.users[uid]!! += mapOf("birthday" to "1990-01-01", "height" to 170.0, "weight" to 60.0, "m62" to 80.0)
        CommonApp.obtain<App>().onSignIn(User(uid, "Ann", null, 1, Store.ageOf("1990-01-01"), "1990-01-01", 170.0, 60.0, 80.0))
        // State 1 is the mark the server gives the device in use. The S-watch test shows the
        // device in use with 1 and the older watch with 0.
        store.add("device", "uid" to uid, "product" to "bestlink-g", "name" to "G watch", "mac" to mac, "state" to 1)
        // The phone's copy of the bound watch, matching the server row above.
        DeviceConfigMMKV.deviceInfo = watch
        AppConfigMMKV.hasShownConnectDeviceHint = true
    }

    private fun home(): HomeXtActivity {
        AppHarness.launch()
        return AppHarness.next() as HomeXtActivity
    }

    /**
     * Casts the last dialog shown; the cast fails if that dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** My devices, opened from the home screen's personal tab. */
    private fun myDevices(): MyDeviceActivity {
        val home = home()
        // Tab index 2 is the personal tab, which holds the my-device entry clicked below.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        // Drops the activities started so far, so that the one read next is the screen this click
        // starts, not the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        home.findViewById<View>(R.id.myDeviceLayout).performClick()
        return AppHarness.next() as MyDeviceActivity
    }

    /** A fresh watch SDK (its manager is process-wide) and the Bluetooth stand-in it talks through. */
    private fun freshRadio(): BluetoothClient {
        // Clears the SDK manager's private static instance by reflection. The next read of
        // GSeriesBleService.manager then builds a new manager, and the manager kept from an
        // earlier test is not reused.
        VPOperateManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        GSeriesBleService.manager
        // The client created last is the one the new manager just made, so frames delivered to it
        // reach this SDK.
        return BluetoothClient.lastCreated()
    }

    /**
     * Only this test's user's device rows, since the store is shared by every test.
     */
    private fun devices() = store.table("device").filter { it["uid"] == uid }

    /** The watch sends a frame to the SDK. */
    private fun BluetoothClient.watchSays(command: Int, vararg values: Int, to: String = mac) =
        deliverNotify(to, BleGattConstants.SERVICE_UUID, BleGattConstants.NOTIFY_UUID, AbstractBleOperate.frame(command.toByte(), *values))

    /** Runs the G-series service the app started and lets it connect. */
    private fun runStartedGService() {
        // The app only asks for the service to start. The test takes the queued intent, checks
        // that it names GSeriesBleService, and runs it itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(GSeriesBleService::class.java.name, intent.component!!.className)
        // Creates the service with the app's intent, then calls onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(GSeriesBleService::class.java, intent).create().startCommand(0, 1)
        // Advances the main looper by one second, so the connection work the service posted
        // actually runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The saved G watch in range, reconnected by the home screen through the service the app starts. */
    private fun reconnectedWatch(): Pair<BluetoothClient, HomeXtActivity> {
        // The SDK is replaced before the home screen opens, so the home screen's reconnect goes
        // through this client.
        val radio = freshRadio()
        // Makes the saved mac reachable on the client with the SDK's service and UI service.
        radio.putDevice(mac, BleGattProfile(BleGattConstants.SERVICE_UUID, BleGattConstants.UI_SERVICE_UUID))
        val home = home()
        runStartedGService()
        return radio to home
    }

    @Test
    fun personalTabShowsMyDevicesAndDeletesOne() {
        // A second device known only by its IMEI, with state 0, online 1 and battery 70. Its row
        // below still reads "Not connected" and shows no battery.
        store.add("device", "uid" to uid, "product" to "Y001", "name" to "W watch", "imei" to "86001$uid", "state" to 0, "online" to 1, "batteryPower" to 70)
        val screen = myDevices()
        val list = screen.findViewById<RecyclerView>(R.id.deviceList)
        // The bound watch's row takes its battery, 55, from this live value, not from any server
        // row.
        BaseService.liveDeviceBattery.value = 55
        // Waits until there are two adapter items and two laid-out child views, because the texts
        // are read from the child views.
        assertTrue(AppHarness.idleUntil { list.adapter!!.itemCount == 2 && list.childCount == 2 })
        // the bound watch first, in use, waiting for its link; the other one not connected
        assertEquals(listOf("G watch", "In use", "mac:$mac", "Not ready", "55%"), AppHarness.texts(list.getChildAt(0)))
        assertEquals(listOf("W watch", "imei:86001$uid", "Not connected"), AppHarness.texts(list.getChildAt(1)))

        // the bound watch can't be deleted; the other one is, on the server too
        list.getChildAt(0).findViewById<View>(R.id.delDevice).performClick()
        // Only this delete asks for confirmation. After the click on the bound watch's delete, the
        // list still keeps it.
        list.getChildAt(1).findViewById<View>(R.id.delDevice).performClick()
        AppHarness.confirmDialog()
        // The list drops to one row, and the next line checks that the server kept only the bound
        // watch.
        assertTrue(AppHarness.idleUntil { list.adapter!!.itemCount == 1 })
        assertEquals(listOf(mac), devices().map { it["mac"] })

        // tapping the bound watch while it is offline offers to reconnect it
        list.getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
        // Compares the dialog message with the app's own string, so the check holds in any
        // language the resources provide.
        assertEquals(screen.getString(R.string.device_is_offline_need_reconnect), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun connectedWatchIsUnboundFromItsSettings() {
        val home = home()
        // 139 is the state the SDK test reaches once the watch has answered. With it set, the home
        // device icon opens the G-series settings.
        BaseService.liveConnectingDeviceState.value = 139
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        home.findViewById<View>(R.id.homeDevice).performClick()
        val settings = AppHarness.next() as GSeriesDeviceSettingsActivity
        settings.findViewById<View>(R.id.disconnect).performClick()
        AppHarness.confirmDialog()
        // Confirming the unbind finishes the settings screen; the lines after it check the
        // effects.
        assertTrue(AppHarness.idleUntil { settings.isFinishing })
        // Unbinding has removed the server row, cleared the phone's copy, and set the connection
        // state back to 201.
        assertEquals(emptyList<Any>(), devices())
        assertEquals(null, DeviceConfigMMKV.deviceInfo)
        assertEquals(201, BaseService.liveConnectingDeviceState.value)
    }

    @Test
    fun savedGWatchConnectsThroughTheSdkAndTheHomeIconShowsIt() {
        val (radio, home) = reconnectedWatch()
        // The reconnect has already written to the watch before any frame arrives from it.
        assertTrue(radio.getWrites().isNotEmpty())
        val icon = home.findViewById<ImageView>(R.id.homeDevice)
        // The state stays at 32 until the watch answers. A later test treats 32..33 as the binding
        // phase.
        assertEquals(32, BaseService.liveConnectingDeviceState.value)

        // the watch accepts the password and reports its functions (multi-sport mode among them), then its battery
        radio.watchSays(0xA0, 1, 1, 323 and 0xFF, 323 shr 8)
        radio.watchSays(0xA3, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF, 2, 1, 3)
        // The state becomes 139 only after both the password answer and the function report have
        // arrived.
        assertTrue(AppHarness.idleUntil { BaseService.liveConnectingDeviceState.value == 139 })
        // The 87 in this frame is the value that liveDeviceBattery then carries.
        radio.watchSays(0xAF, 2, 87, 1)
        assertTrue(AppHarness.idleUntil { BaseService.liveDeviceBattery.value == 87 })
        // createdFromResId shows which drawable resource the icon was last given.
        assertEquals(R.drawable.ic_device_connected, shadowOf(icon.drawable).createdFromResId)
        assertEquals(EFunctionStatus.SUPPORT, GSeriesBleService.liveFunctionState.value!!.multSportModel)
    }

    @Test
    fun theLicenceServerRefusesAndTheSdkDisconnectsTheWatch() {
        val (radio, home) = reconnectedWatch()
        // the watch accepts the password and gives its firmware version: the SDK uploads the watch's details
        radio.watchSays(0xA0, 1, 1, 323 and 0xFF, 323 shr 8, 1, 2, 3, 1, 2, 3, 4)
        // This longer password frame also carries version bytes. With them the SDK posts the
        // watch's details, and after the refusal it disconnects.
        assertTrue(AppHarness.idleUntil { radio.getConnectStatus(mac) == BluetoothClient.STATUS_DISCONNECTED })
        // The server logs each request as method and path, and the upload must be among them.
        assertTrue("POST /System/AddSDKUserInfo" in AppHarness.server.requests)
        // the licence refused, the watch is dropped and the home icon shows the lost link
        assertTrue(AppHarness.idleUntil { BaseService.liveConnectingDeviceState.value == 201 })
        assertEquals(R.drawable.ic_device_connect_error, shadowOf(home.findViewById<ImageView>(R.id.homeDevice).drawable).createdFromResId)
    }

    @Test
    fun aNewGWatchTheLicenceServerRefusesIsNotShownAsConnected() {
        val radio = freshRadio()
        // The fourth octet 6B differs from the saved watch's 6A, so the new mac can never equal
        // the saved one.
        val newMac = "C4:7C:8D:6B:${uid.takeLast(2)}:03"
        radio.putDevice(newMac, BleGattProfile(BleGattConstants.SERVICE_UUID, BleGattConstants.UI_SERVICE_UUID))
        // The device model is keyed by deviceDuid "g-" plus the uid, the first part of the code
        // typed below.
        store.add("deviceModel", "deviceDuid" to "g-$uid", "product" to "bestlink-g", "name" to "G watch", "type" to 1)
        // Both the phone's binding and the server's device rows are cleared, so the user has no
        // watch at all.
        DeviceConfigMMKV.clearConfig() // a user with no watch yet adds one from My devices
        store.table("device").removeAll { it["uid"] == uid }
        myDevices().findViewById<View>(R.id.addDevice).performClick()
        val scan = AppHarness.next() as DeviceScanQRCodeActivity
        // The code is the model's duid and the watch's mac, separated by a comma.
        scan.findViewById<EditText>(R.id.scanCode).setText("g-$uid,$newMac")
        scan.findViewById<View>(R.id.confirmCode).performClick()
        assertEquals(AddNewDeviceActivity::class.java, AppHarness.next()!!.javaClass)
        runStartedGService()
        // the watch accepts the password and gives its firmware version; the licence refused, the SDK drops it
        radio.watchSays(0xA0, 1, 1, 323 and 0xFF, 323 shr 8, 1, 2, 3, 1, 2, 3, 4, to = newMac)
        assertTrue(AppHarness.idleUntil { radio.getConnectStatus(newMac) == BluetoothClient.STATUS_DISCONNECTED })
        // the server's match ends the binding (33) where a lost link ends
        assertTrue(AppHarness.idleUntil { BaseService.liveConnectingDeviceState.value !in 32..33 })
        // Idles a further second, so that a late update to 139 would show up before the assertion
        // on the next line.
        AppHarness.idleUntil(1000) { false }
        assertEquals(201, BaseService.liveConnectingDeviceState.value)
    }

    @Test
    fun freeMemberGiftAfterTheFirstBindOnlyForQualifiedUsers() {
        // A qualified user whose binding has not yet earned the gift.
        store.vip[uid] = mutableMapOf("freeMemberQualifications" to true, "isBindingDevice" to false)
        // Builds My devices with the boolean extra arg1 set to true, the flag this test uses for
        // the first visit after a bind.
        fun firstVisit() = Robolectric.buildActivity(MyDeviceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity::class.java).putExtra("arg1", true)).setup().get()
        fun MyDeviceActivity.gift() = supportFragmentManager.fragments.any { it is FreeMemberGuideDialogFragment }
        // the new watch's setup, left for later, ends in the gift
        val screen = firstVisit()
        // Confirming the first dialog leads to the G-series switch settings fragment. Choosing
        // notSetYet there ends in the gift.
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { screen.supportFragmentManager.fragments.any { it is GSeriesSwitchSettingDialogFragment } })
        screen.supportFragmentManager.fragments.first { it is GSeriesSwitchSettingDialogFragment }.requireView().findViewById<View>(R.id.notSetYet).performClick()
        assertTrue(AppHarness.idleUntil { screen.gift() })
        // none for a user whose device already earned it
        store.vip[uid]!!["isBindingDevice"] = true
        val again = firstVisit()
        // Declines the dialog on this visit, with its negative button.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idleUntil gives up after 1500 ms and returns false, which is what assertFalse expects
        // here.
        assertFalse(AppHarness.idleUntil(1500) { again.gift() })
    }

    @Test
    fun sWatchBindsFromItsCodeAndTakesTheWeather() {
        val sMac = "D1:5E:00:${uid.takeLast(2)}:00:01"
        // The 64 given with the mac is the battery that the row later shows as "64%".
        TGDeviceClient.putDevice(sMac, 64)
        store.add("deviceModel", "deviceDuid" to "s-$uid", "product" to "bestlink-s", "name" to "S watch", "type" to 1)
        val scan = Robolectric.buildActivity(DeviceScanQRCodeActivity::class.java).setup().get()
        scan.findViewById<EditText>(R.id.scanCode).setText("s-$uid,$sMac")
        scan.findViewById<View>(R.id.confirmCode).performClick()
        assertEquals(AddNewDeviceActivity::class.java, AppHarness.next()!!.javaClass)
        // Runs the S-series service with the intent the app queued, as runStartedGService does for
        // the G series.
        Robolectric.buildService(SSeriesBleService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        // bound on the server as the device in use, then My devices opens with the setup offer
        val my = AppHarness.next() as MyDeviceActivity
        // sortedBy puts false before true, so the new watch comes first. It has state 1 and the
        // older G watch has state 0.
        assertEquals(listOf(sMac to 1, mac to 0), devices().sortedBy { it["mac"] != sMac }.map { it["mac"] to it["state"] })
        // Declines the setup offer, so the list can be read.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val list = my.findViewById<RecyclerView>(R.id.deviceList)
        assertTrue(AppHarness.idleUntil { list.childCount == 2 })
        assertEquals(listOf("S watch", "In use", "mac:$sMac", "Connected", "64%"), AppHarness.texts(list.getChildAt(0)))
        list.getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
        val settings = AppHarness.next() as SSeriesDeviceSettingsActivity
        // The second function row opens the weather fragment. The next line waits until that
        // fragment has a view.
        settings.findViewById<RecyclerView>(R.id.functionRecyclerView).getChildAt(1).performClick()
        assertTrue(AppHarness.idleUntil { settings.supportFragmentManager.fragments.any { it is SSeriesWeatherFragment && it.view != null } })
        settings.supportFragmentManager.fragments.first { it is SSeriesWeatherFragment }.requireView().findViewById<View>(R.id.functionToggle).performClick()
        // The city and current temperature come from the S watch client after the toggle, so the
        // weather reached the watch SDK.
        assertEquals("深圳", TGDeviceClient.getCityName())
        assertEquals(31, TGDeviceClient.getWeather().currentTemp)
    }

    @Test
    fun aWatchCodeOpensTheScanAndTheChosenWatchIsConnected() {
        // The SDK is replaced before scanning, so the search results below go through this client.
        val radio = freshRadio()
        store.add("deviceModel", "deviceDuid" to "a-$uid", "product" to "bestlink-a", "name" to "A watch", "type" to 1)
        val scan = Robolectric.buildActivity(DeviceScanQRCodeActivity::class.java).setup().get()
        // A code with no mac leads first to AddNewDeviceActivity and then to the scan container.
        scan.findViewById<EditText>(R.id.scanCode).setText("a-$uid")
        scan.findViewById<View>(R.id.confirmCode).performClick()
        assertEquals(AddNewDeviceActivity::class.java, AppHarness.next()!!.javaClass)
        val container = AppHarness.next() as ScanContainerActivity
        val service = BleGattConstants.SERVICE_UUID
        // 21 bytes hold five leading bytes and the service UUID as two little-endian longs, least
        // significant half first: 5 + 8 + 8.
        val advert = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN).put(byteArrayOf(2, 1, 6, 17, 7))
            .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        radio.deliverSearchResult(SearchResult("A1:00:00:00:00:0A", "A1", -50, advert))
        // The same address is found twice, at -50 and then at -40, yet the list shows a single
        // row.
        radio.deliverSearchResult(SearchResult("A1:00:00:00:00:0A", "A1", -40, advert))
        val list = container.findViewById<RecyclerView>(R.id.scanDeviceList)
        assertTrue(AppHarness.idleUntil { list.childCount == 1 })
        assertEquals(listOf("A1", "A1:00:00:00:00:0A"), AppHarness.texts(list.getChildAt(0)))
        list.getChildAt(0).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ASeriesBleService::class.java.name, intent.component!!.className)
        // The chosen watch reaches the service in the extra arg1. Its product and name come from
        // the device model row, and its mac comes from the scan.
        val device = intent.getParcelableExtra<PlatformSupportDevice>("arg1")!!
        assertEquals(listOf("bestlink-a", "A watch", "A1:00:00:00:00:0A"), listOf(device.product, device.name, device.mac))
    }
}
