/*
 * Binds and then unbinds a health manager from the personal tab of a home screen opened for Ann.
 * The doctor's label is checked against the doctor rows and bind rows in the shared store. The
 * label is read from one TextView kept across the test, and each step waits with idleUntil until
 * the screen and the store agree.
 */
package com.zenvolix.maiyue.personal

import android.widget.TextView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.home.personal.ChooseBindingMgrTypeDialog
import com.zenvolix.maiyue.module.home.personal.DoctorInfoDialogFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H8: getting the default health manager, then unbinding. */
@RunWith(RobolectricTestRunner::class)
class DoctorBindingTest {
    @Test
    fun bindsTheDefaultDoctorThenUnbinds() {
        // The doctor row is added before the home screen opens, so the default binding has this
        // doctor to choose from.
        synchronized(store) { store.add("doctor", "name" to "Dr Lee") }
        val (home, uid) = openHome("Ann")
        val page = home.tab<PersonalXtFragment>(2).requireView()
        val doctor = page.findViewById<TextView>(R.id.doctorName)
        // Waits for the membership info to load and for the label that means no manager is bound.
        assertTrue(AppHarness.idleUntil { home.liveMyVipInfo.value != null && doctor.text == "Get a health manager" })

        // the screen shows the doctor the server bound
        page.tap(R.id.doctorLayout)
        home.dialog<ChooseBindingMgrTypeDialog>().requireView().tap(R.id.defMgr)
        assertTrue(AppHarness.idleUntil { store.table("doctorBind").any { it["uid"] == uid } })
        // The test reads which doctor the server picked instead of assuming it, then expects that
        // doctor's name on screen.
        val bound = store.table("doctorBind").single { it["uid"] == uid }["doctorId"]
        assertTrue(AppHarness.idleUntil { doctor.text == store.table("doctor").single { it["id"] == bound }["name"] })

        page.tap(R.id.doctorLayout)
        home.dialog<DoctorInfoDialogFragment>().requireView().tap(R.id.unbind)
        // Unbinding asks for confirmation first; afterwards the label reverts and Ann's bind row
        // is gone.
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { doctor.text == "Get a health manager" })
        assertTrue(store.table("doctorBind").none { it["uid"] == uid })
    }
}
