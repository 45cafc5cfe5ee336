/*
 * Settings screen for JiAi F-series watches, plus the dialogs of their setup. The fragment picks
 * its rows from h66FunctionList or jSeriesFunctionList by the saved alias. It maps each
 * JFunctionChildItem onto the WFunctionChildItem the base fragment shows. doExtra loads the alert
 * thresholds into alert. The temperature, SpO2 and heart-rate rows read alert when tapped, so
 * before that load returns their arguments are null. The plain fragments at the end carry only
 * their titles.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.PlainSettingFragment
import com.zenvolix.maiyue.module.connect.SwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionChildItem
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionGroupItem

/** hasSubMenu shows the arrow; hasToggle and toggleState the switch. */
data class JFunctionChildItem(val id: Long, val name: Int, val hasSubMenu: Boolean? = true, val hasToggle: Boolean? = false, var toggleState: Boolean? = false)

data class JFunctionGroupItem(val id: Long, val groupName: Int, val children: List<JFunctionChildItem>)

class JiAiFSeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, JiAiFSeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = JiAiFSeriesDeviceSettingsFragment()
}

class JiAiFSeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    /**
     * Alert thresholds from the server, null until the request in doExtra returns.
     */
    private var alert: AlertConfig? = null

    override val functions = (if (DeviceConfigMMKV.jiAiFSeriesAlias == "jiai-f-h66") h66FunctionList else jSeriesFunctionList).map { g ->
        WFunctionGroupItem(g.id, g.groupName, g.children.map {
            // Null flags settle here: a missing toggle or toggle state counts as off, and a
            // missing sub-menu flag counts as shown, matching the JFunctionChildItem defaults.
            WFunctionChildItem(it.id, it.name, it.hasToggle == true, it.toggleState == true, it.hasSubMenu != false)
        })
    }

    override fun doExtra() {
        rxLifeScope.launch { alert = JiAiFSeriesNetworkService.getAlertAndDeviceInfo() }
    }

    /**
     * Names not matched below are ignored.
     */
    override fun onItemClick(name: Int) {
        when (name) {
            R.string.address_book -> start(JiAiFSeriesContactFragment())
            R.string.locate_setting -> start(JiAiFSeriesUploadLocationSettingFragment())
            // Temperature gets twMax as arg1 and twMin as arg2. The heart rate and blood pressure
            // row below gets heartMax, heartMin and sbpMax as arg1 to arg3.
            R.string.temperature_menu -> start(JiAiFSeriesUploadTempSettingFragment().apply { arguments = bundleOf("arg1" to alert?.twMax, "arg2" to alert?.twMin) })
            R.string.spo2h_alert_setting -> start(JiAiFSeriesUploadSpo2hSettingFragment().apply { arguments = bundleOf("arg1" to alert?.spo2Min) })
            R.string.hr_and_bp_frequency -> start(JiAiFSeriesUploadHrAndBPSettingFragment().apply {
                arguments = bundleOf("arg1" to alert?.heartMax, "arg2" to alert?.heartMin, "arg3" to alert?.sbpMax)
            })
            R.string.bp_calibration -> start(JiAiFSeriesBPCalibrationFragment())
            R.string.sos_help -> start(JiAiFSeriesSOSFragment())
            // Sleep time opens as a frameless dialog over the current screen instead of pushing a
            // fragment.
            R.string.sleep_time -> JiAiFSeriesSleepTimeDialogFragment().apply { setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
                .show(parentFragmentManager, null)
        }
    }

    override suspend fun unbind() = JiAiFSeriesNetworkService.disconnectDevice()
}

/** The new watch's setup goes on with its sleep time, then its measurements and SOS contacts. */
class JiAiFSeriesSwitchSettingDialogFragment : SwitchSettingDialogFragment() {
    override suspend fun next() = JiAiFSeriesSleepTimeDialogFragment().apply { setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
        .show(parentFragmentManager, null)
}

/**
 * Both SOS dialogs reuse the switch dialog with the SOS help title; they differ only in class.
 */
class JiAiFSeriesSOSDialogFragment : SwitchSettingDialogFragment(R.string.sos_help)

class JiAiFSeriesSOSFromWhiteContactDialogFragment : SwitchSettingDialogFragment(R.string.sos_help)

// Arguments: the values shown, then the family member's uid when the watch is a family member's.
class JiAiFSeriesContactFragment : PlainSettingFragment(R.string.address_book)
class JiAiFSeriesSOSFragment : PlainSettingFragment(R.string.sos_help)
class JiAiFSeriesUploadHrAndBPSettingFragment : PlainSettingFragment(R.string.hr_and_bp_frequency)
class JiAiFSeriesUploadLocationSettingFragment : PlainSettingFragment(R.string.locate_setting)
class JiAiFSeriesUploadSpo2hSettingFragment : PlainSettingFragment(R.string.spo2h_alert_setting)
class JiAiFSeriesUploadTempSettingFragment : PlainSettingFragment(R.string.temperature_menu)
