/*
 * Wires the A series into the shared settings screens. The fragment has no function list and
 * unbinds through unbindASeries. The setup dialog keeps the base title, and its next only posts
 * FreeMemberGiveEvent.
 */
package com.zenvolix.maiyue.module.connect.aSeries

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.SwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.unbindASeries

class ASeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, ASeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = ASeriesDeviceSettingsFragment()
}

class ASeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    /**
     * Its failure leaves the device stored, as the base fragment skips clearing on a throw.
     */
    override suspend fun unbind() = unbindASeries()
}

class ASeriesSwitchSettingDialogFragment : SwitchSettingDialogFragment()
