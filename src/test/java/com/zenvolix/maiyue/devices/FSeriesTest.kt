/*
 * Tests the F-series watch settings screen reached from My devices. The screen shows the IMEI and
 * opens the fence page. A confirmed disconnect finishes the screen, removes the bound user's
 * device rows on the server and clears the stored device info. The second test follows a watch
 * whose SIM has its own number. The screen asks to add contacts, the white-list page opens, and
 * the add-contact dialog rejects a missing name, then a short number. It then saves a contact that
 * appears in the list and in the deviceAddressBook table.
 */
package com.zenvolix.maiyue.devices

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesAddContactDialog
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesLocationFenceFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesWhiteListContactFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The F-series settings screen and its network service; the contact dialog adding to a watch's white list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class FSeriesTest {
    @Test
    fun settingsScreenOpensFenceAndDisconnects() {
        val imei = "860000000000071"
        val user = bindNetworkWatch("bestlink-f", imei)
        val screen = openSettingsFromMyDevices() as FragmentActivity
        assertEquals(FSeriesDeviceSettingsActivity::class.java, screen.javaClass)
        assertEquals(imei, screen.findViewById<TextView>(R.id.deviceExtraInfo).text.toString())
        screen.findViewById<RecyclerView>(R.id.functionRecyclerView).tap(screen.getString(R.string.fence_setting))
        assertNotNull(screen.shown<FSeriesLocationFenceFragment>())
        screen.onBackPressed()
        // Waits for the fence fragment to leave, so the disconnect button belongs to the settings
        // screen again before it is clicked.
        AppHarness.idleUntil { screen.supportFragmentManager.fragments.none { it is FSeriesLocationFenceFragment } }
        screen.findViewById<View>(R.id.disconnect).performClick()
        AppHarness.confirmDialog(R.string.confirm_disconnect)
        assertTrue(AppHarness.idleUntil { screen.isFinishing })
        // Checks both the server table, by the bound user's uid, and the local store, so both
        // sides of the disconnect are covered.
        assertTrue(AppHarness.server.store.table("device").none { it["uid"] == user.uid })
        assertNull(DeviceConfigMMKV.deviceInfo)
    }

    @Test
    fun contactDialogChecksItsInputAndAddsToTheWhiteList() {
        val imei = "860000000000072"
        bindNetworkWatch("Y001", imei)
        // the SIM card has its own number: the watch takes calls from its white list only
        AppHarness.server.store.add("deviceSim", "imei" to imei, "activated" to true, "number" to "14400000072")
        val screen = openSettingsFromMyDevices() as FragmentActivity
        assertTrue(AppHarness.idleUntil { isDialogShowing(R.string.ask_to_add_contact) })
        AppHarness.confirmDialog()
        val book = screen.shown<WSeriesWhiteListContactFragment>()!!.requireView()
        book.findViewById<View>(R.id.appBarRightButton).performClick()
        val dialog = screen.shown<FSeriesAddContactDialog>()!!.requireView().also { settle() }
        dialog.findViewById<EditText>(R.id.phone).setText("13700137000")
        dialog.findViewById<View>(R.id.confirm).performClick()
        // The name is checked before the phone: a valid number with an empty name still gets the
        // name message.
        assertEquals(screen.getString(R.string.name_should_not_be_null), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.name).setText("Amy")
        // A four-digit number is refused with the phone message even though the name is now
        // filled.
        dialog.findViewById<EditText>(R.id.phone).setText("0123")
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(screen.getString(R.string.fill_phone_num), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.phone).setText("13700137000")
        dialog.findViewById<View>(R.id.confirm).performClick()
        val rows = book.findViewById<RecyclerView>(R.id.contactRecyclerView)
        // A single row shows that the two refused attempts added nothing.
        assertTrue(AppHarness.idleUntil { rows.childCount == 1 })
        assertNotNull(rows.withText("13700137000"))
        val added = AppHarness.server.store.table("deviceAddressBook").single { it["imei"] == imei }
        // The server keeps the number in whitenumber and the name in remark.
        assertEquals("13700137000" to "Amy", added["whitenumber"] to added["remark"])
    }
}
