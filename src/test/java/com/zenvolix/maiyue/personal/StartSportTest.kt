package com.zenvolix.maiyue.personal

import android.widget.LinearLayout
import android.widget.TextView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.home.sport.SelectSportTypeDialogByDevice
import com.zenvolix.maiyue.module.home.sport.TrainingActivity
import com.zenvolix.maiyue.module.settings.SettingsActivity
import androidx.appcompat.app.AlertDialog
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.shareprence.VpSpSaveUtil
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** H12: starting a workout from the exercise hub, by the series of the connected watch. */
@RunWith(RobolectricTestRunner::class)
class StartSportTest {
    @After
    fun disconnect() {
        BaseService.liveConnectingDeviceState.value = 0
        GSeriesBleService.liveFunctionState.value = null
    }

    @Test
    fun asksForTheTargetFirstThenStartsTheChosenSport() {
        val (home, uid) = openHome("Ann")
        DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = ProductType.ASeries.product, name = "A watch", mac = "A0:B1:C2:D3:E4:F5")
        BaseService.liveConnectingDeviceState.value = 139
        val hub = home.openSportHub()
        val start = hub.findViewById<TextView>(R.id.cardButton1)
        assertTrue(AppHarness.idleUntil { start.text.toString() == "Start sport" })

        // no exercise target on the account yet: the target settings open instead
        start.performClick()
        assertEquals(true, (AppHarness.next() as SettingsActivity).intent.getBooleanExtra("arg1", false))

        synchronized(store) { store.user(uid)["targetFlag"] = 1 }
        start.performClick()
        val types = hub.dialog<SelectSportTypeDialogByDevice>().requireView().findViewById<LinearLayout>(R.id.sportTypeList)
        types.getChildAt(0).performClick()
        val training = AppHarness.next() as TrainingActivity
        assertEquals(1, training.intent.getIntExtra("arg1", 0))
        assertEquals("Outdoor run", training.findViewById<TextView>(R.id.appBarTitle).text.toString())
    }

    @Test
    fun eachSeriesGetsItsOwnAnswer() {
        val (home, uid) = openHome("Ann") { store.user(it)["targetFlag"] = 1 }
        fun bind(product: String) {
            DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = product, name = "W", mac = "A0:B1:C2:D3:E4:F5", imei = "86$uid", password = "0000")
        }
        bind(ProductType.GSeries.product)
        BaseService.liveConnectingDeviceState.value = 139
        val hub = home.openSportHub()
        val start = hub.findViewById<TextView>(R.id.cardButton1)
        assertTrue(AppHarness.idleUntil { start.text.toString() == "Start sport" })
        fun answer(): String {
            start.performClick()
            AppHarness.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            return (ShadowDialog.getLatestDialog() as AlertDialog).run { findViewById<TextView>(android.R.id.message)!!.text.toString().also { dismiss() } }
        }
        // a G-series watch that did not report multi-sport support, then F and S series, then no connection
        assertEquals("The current device does not support workouts", answer())
        bind(ProductType.FSeries.product)
        assertEquals("The current device does not support workouts", answer())
        bind(ProductType.SSeries.product)
        assertEquals("Start the workout on your watch", answer())
        BaseService.liveConnectingDeviceState.value = 33
        assertEquals("Connect your watch to start a workout", answer())

        bind(ProductType.GSeries.product)
        BaseService.liveConnectingDeviceState.value = 139
        GSeriesBleService.liveFunctionState.value =
            FunctionDeviceSupportData(mapOf(VpSpSaveUtil.SUPPORT_MULT_SPORT_MODEL to EFunctionStatus.SUPPORT), 0, 0, 0)
        start.performClick()
        hub.dialog<SelectSportTypeDialogByDevice>().requireView().findViewById<LinearLayout>(R.id.sportTypeList).getChildAt(4).performClick()
        assertEquals(5, AppHarness.next()!!.intent.getIntExtra("arg1", 0))
    }
}
