package com.zenvolix.maiyue.devices

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesDeviceSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A W-series watch is bound (a match the server refuses is told); its settings screen reads it, activates its SIM card, sends a command and disconnects. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class WSeriesSettingsTest {
    @Test
    fun settingsScreenReadsActivatesTogglesAndDisconnects() {
        val imei = "860000000000051"
        val user = signInFresh("13900000051")
        val store = AppHarness.server.store
        store.add("deviceModel", "deviceDuid" to "w-51", "product" to "Y001", "name" to "Watch Y001", "type" to 3)
        // bind: the scanned watch is matched on the server, then My devices opens with the new-device offer
        val device = PlatformSupportDevice(product = "Y001", name = "Watch Y001", imei = imei, deviceDuid = "w-51")
        Robolectric.buildActivity(AddNewDeviceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddNewDeviceActivity::class.java).putExtra("arg1", device)).setup()
        val my = AppHarness.next()!!
        assertEquals(MyDeviceActivity::class.java, my.javaClass)
        assertEquals(imei, DeviceConfigMMKV.wSeriesDeviceIMEI)
        store.table("device").single { it["imei"] == imei }["batteryPower"] = 77 // what the watch reports
        assertTrue(AppHarness.idleUntil { isDialogShowing(R.string.setting_for_new_device) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val list = my.findViewById<RecyclerView>(R.id.deviceList)
        assertTrue(AppHarness.idleUntil { list.childCount == 1 })
        list.getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
        val screen = AppHarness.next()!!
        assertEquals(WSeriesDeviceSettingActivity::class.java, screen.javaClass)
        val state = screen.findViewById<TextView>(R.id.connectState)
        assertTrue(AppHarness.idleUntil { state.text == "IMEI:$imei" })
        assertEquals("77%", screen.findViewById<TextView>(R.id.deviceBattery).text.toString())

        // the SIM card is not active: the screen offers activation, which the server records
        assertTrue(AppHarness.idleUntil { isDialogShowing(R.string.activate_watch) })
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { store.table("deviceSim").any { it["imei"] == imei && it["activated"] == true } })

        // the step counter toggle, tapped once the activation's refresh is over (its progress dialog gone, the toggle off as
        // the server holds), sends command 110; the toggle then shows what the server holds
        assertTrue(AppHarness.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false })
        val rows = screen.findViewById<RecyclerView>(R.id.functionRecyclerView)
        val stepRow = rows.withText(screen.getString(R.string.count_step))!!.parent as View
        val toggle = stepRow.findViewById<SwitchMaterial>(R.id.functionToggle)
        assertFalse(toggle.isChecked)
        toggle.performClick()
        assertTrue(AppHarness.idleUntil { configOf(imei)["pedo"] == 1 })
        assertTrue(AppHarness.idleUntil { DeviceConfigMMKV.wSeriesSettings?.pedo == 1 })
        assertTrue(AppHarness.idleUntil {
            (rows.withText(screen.getString(R.string.count_step))!!.parent as View).findViewById<SwitchMaterial>(R.id.functionToggle).isChecked
        })

        // disconnect: the server forgets the binding, the app its device, and the screen closes
        screen.findViewById<View>(R.id.disconnect).performClick()
        AppHarness.confirmDialog(R.string.confirm_disconnect)
        assertTrue(AppHarness.idleUntil { screen.isFinishing })
        assertTrue(store.table("device").none { it["uid"] == user.uid })
        assertNull(DeviceConfigMMKV.deviceInfo)
        assertNull(DeviceConfigMMKV.wSeriesSettings)
    }

    @Test
    fun refusedMatchIsToldAndTheScreenStays() {
        // W, F and JiAi F watches each bound to another account: the server refuses the match
        for ((i, product) in listOf("Y001", "bestlink-f", "jiai-f").withIndex()) {
            val imei = "86000000000006$i"
            ShadowToast.reset() // each series' own failure message
            AppHarness.server.store.add("device", "uid" to "someone-else", "product" to product, "imei" to imei, "state" to 1)
            signInFresh("1390000006$i")
            val device = PlatformSupportDevice(product = product, name = "Watch $product", imei = imei, deviceDuid = "d-$product")
            val controller = Robolectric.buildActivity(AddNewDeviceActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AddNewDeviceActivity::class.java).putExtra("arg1", device)).setup()
            val adding = controller.get()
            assertTrue(product, AppHarness.idleUntil { BaseService.liveConnectingDeviceState.value == 135 })
            assertEquals(product, adding.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast())
            assertFalse(product, adding.isFinishing)
            controller.pause().stop().destroy() // the user leaves it; it no longer follows the device state
        }
    }
}
