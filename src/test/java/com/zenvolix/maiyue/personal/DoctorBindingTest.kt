package com.zenvolix.maiyue.personal

import android.widget.TextView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.home.personal.ChooseBindingMgrTypeDialog
import com.zenvolix.maiyue.module.home.personal.DoctorInfoDialogFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H8: getting the default health manager, then unbinding. */
@RunWith(RobolectricTestRunner::class)
class DoctorBindingTest {
    @Test
    fun bindsTheLeastBusyDoctorThenUnbinds() {
        // every other doctor already has a user
        val free = synchronized(store) {
            store.add("doctor", "name" to "Dr Busy")
            store.add("doctor", "name" to "Dr Free")["id"].also { free ->
                store.table("doctor").filter { it["id"] != free }.forEach { store.add("doctorBind", "uid" to "someone", "doctorId" to it["id"]) }
            }
        }
        val (home, uid) = openHome("Ann")
        val page = home.tab<PersonalXtFragment>(2).requireView()
        val doctor = page.findViewById<TextView>(R.id.doctorName)
        assertTrue(AppHarness.idleUntil { home.liveMyVipInfo.value != null && doctor.text == "Get a health manager" })

        page.tap(R.id.doctorLayout)
        home.dialog<ChooseBindingMgrTypeDialog>().requireView().tap(R.id.defMgr)
        assertTrue(AppHarness.idleUntil { doctor.text == "Dr Free" })
        assertEquals(listOf(free), store.table("doctorBind").filter { it["uid"] == uid }.map { it["doctorId"] })

        page.tap(R.id.doctorLayout)
        home.dialog<DoctorInfoDialogFragment>().requireView().tap(R.id.unbind)
        AppHarness.confirmDialog()
        assertTrue(AppHarness.idleUntil { doctor.text == "Get a health manager" })
        assertTrue(store.table("doctorBind").none { it["uid"] == uid })
    }
}
