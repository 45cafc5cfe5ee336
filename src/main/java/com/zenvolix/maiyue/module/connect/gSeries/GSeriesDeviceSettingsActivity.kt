/*
 * Settings screen for G-series watches: the companion opens the activity, which shows
 * GSeriesDeviceSettingsFragment as its root, and that fragment's unbind hands off to
 * unbindGSeries, while the switch dialog keeps the base dialog's behaviour.
 */
package com.zenvolix.maiyue.module.connect.gSeries

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.SwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.unbindGSeries

class GSeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, GSeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = GSeriesDeviceSettingsFragment()
}

class GSeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    override suspend fun unbind() = unbindGSeries()
}

class GSeriesSwitchSettingDialogFragment : SwitchSettingDialogFragment()
