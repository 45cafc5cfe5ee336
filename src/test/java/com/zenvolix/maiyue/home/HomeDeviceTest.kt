/*
 * Drives the home screen's device icon by writing values straight into the shared connection
 * LiveData. It checks the icon drawable, the loading view, and which dialog or screen each tap
 * opens. One scenario runs in order: no device saved on this phone, then a watch from the server
 * offered and accepted for reconnection, then a saved but offline Bluetooth device removed through
 * the offline dialog. A second home screen for the same user then declines the reconnection offer.
 * Each step relies on the devices stored and the config saved by the step before it.
 */
package com.zenvolix.maiyue.home

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.nextScreen
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.view
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesDeviceSettingActivity
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.ChooseConnectTypeDialog
import com.zenvolix.maiyue.module.home.main.OldDeviceReconnectDialog
import com.zenvolix.maiyue.module.relative.BindRelativeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** H4: the device icon follows the connection; the connect-type, old-device and offline dialogs. */
@RunWith(RobolectricTestRunner::class)
class HomeDeviceTest {
    /**
     * The state lives on BaseService rather than on an activity, so values set here reach every
     * home screen opened in this test, including the second one.
     */
    private val state = BaseService.liveConnectingDeviceState
    /**
     * Gives the resource id the icon's drawable was loaded from, which can be compared with
     * R.drawable ids.
     */
    private fun HomeXtActivity.icon() = shadowOf(view<ImageView>(R.id.homeDevice).drawable).createdFromResId
    /**
     * Returns the first fragment of type T the activity holds, or null. A dialog fragment can be
     * found here before its view exists.
     */
    private inline fun <reified T> HomeXtActivity.dialog() = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
    private fun watch(uid: String, imei: String) = store.add("device", "uid" to uid, "product" to "Y001", "deviceDuid" to "w8", "name" to "W8", "imei" to imei, "protocolMode" to 4, "state" to 1)

    @Test
    fun deviceIconFollowsTheConnectionAndOpensTheRightDialog() {
        val user = newUser()
        val uid = user["uid"] as String
        // Built from uid so each user's watch has its own imei; the later checks search the store
        // by this imei.
        val imei = "86${uid}0000001"
        watch(uid, imei)
        // Marks the connect hint as already shown before launch, which keeps that hint out of this
        // test.
        val home = openHome(user) { AppConfigMMKV.hasShownConnectDeviceHint = true }.get()

        // nothing bound on this phone yet
        state.value = 32
        assertEquals(View.VISIBLE, home.view<View>(R.id.homeDeviceLoading).visibility)
        // Nothing is saved on this phone yet, so 137 gives the not-connected icon. The same value
        // is set again below with a device saved, and there it gives the error icon.
        state.value = 137
        assertEquals(View.INVISIBLE, home.view<View>(R.id.homeDeviceLoading).visibility)
        assertEquals(R.drawable.ic_device_not_connected, home.icon())
        home.view<View>(R.id.homeDevice).performClick()
        waitFor("connect-type dialog") { home.dialog<ChooseConnectTypeDialog>() != null }
        home.dialog<ChooseConnectTypeDialog>()!!.requireView().findViewById<View>(R.id.bindFamily).performClick()
        assertEquals(BindRelativeActivity::class.java, nextScreen())

        // the server still holds a watch in use: offered for reconnection, which binds it here
        advance(2100)
        // Waits for the dialog's view, not just the fragment, because the next lines read its text
        // fields.
        waitFor("old-device dialog") { home.dialog<OldDeviceReconnectDialog>()?.view != null }
        val old = home.dialog<OldDeviceReconnectDialog>()!!.requireView()
        assertEquals("W8 imei:$imei", "${old.findViewById<TextView>(R.id.deviceName).text} ${old.findViewById<TextView>(R.id.deviceId).text}")
        old.findViewById<View>(R.id.confirm).performClick()
        // Accepting binds the watch. The test waits for both the new state value and the saved
        // product type.
        waitFor("reconnected") { state.value == 139 && DeviceConfigMMKV.savedProductType == ProductType.WSeries }
        assertEquals(R.drawable.ic_device_connected, home.icon())
        home.view<View>(R.id.homeDevice).performClick()
        assertEquals(WSeriesDeviceSettingActivity::class.java, nextScreen())

        // a Bluetooth watch saved here but offline: the icon warns, and a tap offers a new device
        val mac = "AA:BB:CC:00:${uid.takeLast(2)}:01"
        store.add("device", "uid" to uid, "product" to "huawei", "name" to "D10", "mac" to mac, "state" to 1)
        // Saves the device locally as well as on the server, which is what turns state 137 into
        // the error icon.
        DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = "huawei", name = "D10", mac = mac)
        state.value = 137
        assertEquals(R.drawable.ic_device_connect_error, home.icon())
        home.view<View>(R.id.homeDevice).performClick()
        val offline = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offline.isShowing)
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button requests the add-device screen, and afterwards the offline device's
        // record is gone from the store.
        waitFor("add-device screen") { nextScreen() == AddNewDeviceActivity::class.java }
        assertTrue(store.table("device").none { it["mac"] == mac })

        // declining the old device unbinds it on the server
        val home2 = openHome(user) { AppConfigMMKV.hasShownConnectDeviceHint = true }.get()
        advance(2100)
        waitFor("old-device dialog again") { home2.dialog<OldDeviceReconnectDialog>()?.view != null }
        home2.dialog<OldDeviceReconnectDialog>()!!.requireView().findViewById<View>(R.id.cancel).performClick()
        // Cancelling removes the watch record from the server store and moves the state to 201.
        waitFor("unbound") { store.table("device").none { it["imei"] == imei } && state.value == 201 }
        assertEquals(R.drawable.ic_device_not_connected, home2.icon())
    }
}
