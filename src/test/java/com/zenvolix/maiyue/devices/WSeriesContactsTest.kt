/*
 * Covers a W watch's contacts on both sides: the post-bind dialog chain that writes family
 * numbers, the address book that reads them back, and the ten-contact limit with delete and edit.
 * Contacts travel in the server config's phl field as comma-separated triples of number, escaped
 * name and SOS flag. The second test checks that a save sends them as command 102 with thirty
 * fields. The first test stays on the same My devices screen after the dialogs close, so its state
 * carries into the address book and sleep time steps.
 */
package com.zenvolix.maiyue.devices

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.simpleset.WSeriesContactsDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.simpleset.WSeriesSwitchSettingDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.FragmentActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactFragment
import com.zenvolix.maiyue.common.ListDialogFragment

/** After binding, the W watch's family numbers are set in the post-bind dialogs; the address book and sleep time follow. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every settings row on screen
class WSeriesContactsTest {
    @Test
    fun postBindContactsThenAddressBookAndSleepTime() {
        val imei = "860000000000061"
        bindNetworkWatch("Y001", imei)
        // An activated SIM row is seeded, so the steps below run without the activation prompt the
        // settings screen otherwise offers.
        AppHarness.server.store.add("deviceSim", "imei" to imei, "activated" to true)
        // My devices, opened right after binding, offers the new watch's setup
        val my = Robolectric.buildActivity(MyDeviceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity::class.java).putExtra("arg1", true)).setup().get()
        assertTrue(AppHarness.idleUntil { isDialogShowing(R.string.setting_for_new_device) })
        // Accepting the new-device offer opens the switch settings dialog, whose next step leads
        // on to the contacts dialog.
        AppHarness.confirmDialog()
        my.shown<WSeriesSwitchSettingDialogFragment>()!!.requireView().findViewById<View>(R.id.nextStep).performClick()
        // no white-list number on the SIM: the family numbers dialog
        val contacts = my.shown<WSeriesContactsDialogFragment>()!!
        contacts.requireView().findViewById<View>(R.id.addContact).performClick()
        // settle() lets the dialog's delayed focus on its name field pass before any text is
        // typed.
        val edit = my.shown<WSeriesContactSettingDialogFragment>()!!.requireView().also { settle() }
        edit.findViewById<EditText>(R.id.name).setText("Bob")
        edit.findViewById<EditText>(R.id.phone).setText("13800138000")
        edit.findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked = true
        edit.findViewById<View>(R.id.confirm).performClick()
        val rows = contacts.requireView().findViewById<RecyclerView>(R.id.contactList)
        assertTrue(AppHarness.idleUntil { rows.childCount == 1 })
        contacts.requireView().findViewById<View>(R.id.finish).performClick()
        assertTrue(AppHarness.idleUntil { configOf(imei)["phl"] == "13800138000,\\u0042\\u006f\\u0062,1" })

        // the settings screen's address book shows what the watch holds
        val list = my.findViewById<RecyclerView>(R.id.deviceList)
        AppHarness.idleUntil { list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
        val screen = AppHarness.next()!!
        val functions = screen.findViewById<RecyclerView>(R.id.functionRecyclerView)
        // The IMEI line in connectState shows that the screen has loaded the bound watch.
        assertTrue(AppHarness.idleUntil { screen.findViewById<TextView>(R.id.connectState).text == "IMEI:$imei" })
        functions.tap(screen.getString(R.string.address_book))
        AppHarness.idleUntil { screen.findViewById<View>(R.id.contactRecyclerView) != null }
        val book = screen.findViewById<RecyclerView>(R.id.contactRecyclerView)
        assertTrue(AppHarness.idleUntil { book.childCount == 1 })
        assertNotNull(book.withText("Bob"))
        assertNotNull(book.withText("13800138000"))

        // sleep time: the stored range is shown and saved with the recording switch on
        screen.onBackPressed()
        AppHarness.idleUntil { screen.findViewById<View>(R.id.contactRecyclerView) == null }
        functions.tap(screen.getString(R.string.sleep_time))
        AppHarness.idleUntil { screen.findViewById<View>(R.id.sleepRecordToggle) != null }
        assertEquals("23:00", screen.findViewById<TextView>(R.id.startSleepTime).text.toString())
        screen.findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked = true
        screen.findViewById<View>(R.id.saveSetting).performClick()
        assertTrue(AppHarness.idleUntil { configOf(imei)["sleepSwitch"] == "1" })
        // W series sleep times are saved as six-digit HHmmss, so the shown 23:00 goes out as
        // "230000".
        assertEquals("230000", configOf(imei)["sleepTimeStart"])
        assertEquals("080000", configOf(imei)["sleepTimeEnd"])
    }

    @Test
    fun addressBookTakesTenContactsAtMost() {
        val imei = "860000000000062"
        bindNetworkWatch("Y001", imei)
        val store = AppHarness.server.store
        store.add("deviceSim", "imei" to imei, "activated" to true)
        // Ten seeded triples, with numbers ending 0 to 9 and the SOS flag 0, fill the address book
        // to its limit.
        store.add("deviceConfig", "imei" to imei, "phl" to (0..9).joinToString(",") { "1380013800$it,\\u0041,0" })
        val screen = openSettingsFromMyDevices() as FragmentActivity
        assertTrue(AppHarness.idleUntil { screen.findViewById<TextView>(R.id.connectState).text == "IMEI:$imei" })
        screen.findViewById<RecyclerView>(R.id.functionRecyclerView).tap(screen.getString(R.string.address_book))
        val book = screen.shown<WSeriesContactFragment>()!!.requireView()
        assertTrue(AppHarness.idleUntil { book.findViewById<RecyclerView>(R.id.contactRecyclerView).childCount == 10 })
        book.findViewById<View>(R.id.appBarRightButton).performClick()
        // At ten contacts the add button only shows the limit message.
        assertEquals(screen.getString(R.string.jiai_contact_limit), ShadowToast.getTextOfLatestToast())
        // One idle pass lets any dialog the tap posted appear before the check that none did.
        AppHarness.idleUntil { true }
        assertTrue(screen.supportFragmentManager.fragments.none { it is WSeriesContactSettingDialogFragment })
        // deleting the first contact, then editing the last: the edit lands on the contact tapped
        val rows = book.findViewById<RecyclerView>(R.id.contactRecyclerView)
        rows.getChildAt(0).findViewById<View>(R.id.moreAction).performClick()
        screen.shown<ListDialogFragment<*>>()!!.requireView().tap(screen.getString(R.string.delete))
        AppHarness.confirmDialog(R.string.sure_to_delete_contact)
        // The deletion is polled with the clock running until the list holds 9 rows.
        assertTrue(advanceUntil { rows.childCount == 9 })
        // Index 8 is the last of the nine rows left, the contact whose number ends in 9.
        rows.getChildAt(8).findViewById<View>(R.id.moreAction).performClick()
        screen.shown<ListDialogFragment<*>>()!!.requireView().tap(screen.getString(R.string.edit))
        val edit = screen.shown<WSeriesContactSettingDialogFragment>()!!.requireView().also { settle() }
        edit.findViewById<EditText>(R.id.name).setText("Zoe")
        edit.findViewById<View>(R.id.confirm).performClick()
        assertTrue(AppHarness.idleUntil { rows.withText("Zoe") != null })
        // saving sends the nine contacts as the watch's thirty fields
        book.findViewById<View>(R.id.saveSetting).performClick()
        assertTrue(AppHarness.idleUntil { store.table("deviceCommand").any { it["imei"] == imei && it["cmd"] == "102" } })
        val fields = store.table("deviceCommand").last { it["imei"] == imei }["params"] as List<*>
        // Thirty fields are ten slots of three. The nine contacts fill fields 0 to 26, so field 0
        // is now 13800138001, since the contact ending in 0 was deleted. Fields 24 to 26 hold the
        // edited last contact with SOS 0, and field 27, the first field of the unused tenth slot,
        // is empty.
        assertEquals(30, fields.size)
        assertEquals(listOf("13800138001", "13800138009", "\\u005a\\u006f\\u0065", "0", ""), listOf(fields[0]) + fields.subList(24, 28))
    }
}
