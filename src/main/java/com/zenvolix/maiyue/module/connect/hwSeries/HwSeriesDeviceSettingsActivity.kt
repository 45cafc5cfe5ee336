/*
 * Settings screen for HW-series watches. The fragment lists two groups: alert reminders built from
 * the alerts map, then plain settings. A tap is routed by the row's string resource. The maximum
 * exercise heart rate row opens a number setting and message notification opens the social
 * setting. Every other row opens the alert setting with its type looked up in alerts. Rows that
 * open a number or alert setting pass their own text as arg2.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.unbindHwSeries
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionChildItem
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionGroupItem
import com.zenvolix.maiyue.tools.forString

class HwSeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, HwSeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = HwSeriesDeviceSettingsFragment()
}

class HwSeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    private val alerts = mapOf(
        R.string.high_heart_rate_alert to HwSeriesAlertSettingFragment.TYPE_HIGH_HEART_RATE,
        R.string.low_heart_rate_alert to HwSeriesAlertSettingFragment.TYPE_LOW_HEART_RATE,
        R.string.abnormal_blood_oxygen_alert to HwSeriesAlertSettingFragment.TYPE_ABNORMAL_BLOOD_OXYGEN,
    )

    override val functions = listOf(
        WFunctionGroupItem(0, R.string.alert_reminder, alerts.keys.mapIndexed { i, name -> WFunctionChildItem(i.toLong(), name) }),
        WFunctionGroupItem(1, R.string.setting, listOf(
            WFunctionChildItem(3, R.string.max_exercise_heart_rate),
            WFunctionChildItem(4, R.string.message_notification),
        )),
    )

    override fun onItemClick(name: Int) = when (name) {
        R.string.max_exercise_heart_rate -> start(HwSeriesNumberSettingFragment().apply {
            arguments = bundleOf("arg1" to HwSeriesNumberSettingFragment.TYPE_MAXIMUM_EXERCISE_HEART_RATE, "arg2" to forString(name))
        })
        R.string.message_notification -> start(HwSeriesSocialSettingFragment())
        else -> start(HwSeriesAlertSettingFragment().apply { arguments = bundleOf("arg1" to alerts[name], "arg2" to forString(name)) })
    }

    override suspend fun unbind() = unbindHwSeries()
}
