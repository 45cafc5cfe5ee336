/*
 * Gives the F series its settings screens. The function list holds one "setting" group with a
 * single fence item, and unbinding goes through FSeriesNetworkService, which passes it on to the
 * W-series network service.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.PlainSettingFragment
import com.zenvolix.maiyue.module.connect.SwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionChildItem
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionGroupItem

class FSeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, FSeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = FSeriesDeviceSettingsFragment()
}

class FSeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    /**
     * Group and child ids are both 0. Clicks are resolved by index, so the ids play no part in
     * opening the fence screen.
     */
    override val functions = listOf(WFunctionGroupItem(0, R.string.setting, listOf(WFunctionChildItem(0, R.string.fence_setting))))

    /**
     * The name is ignored, so any item opens the fence screen; with one item, that is always the
     * fence item.
     */
    override fun onItemClick(name: Int) = start(FSeriesLocationFenceFragment())

    override suspend fun unbind() = FSeriesNetworkService.disconnectDevice()
}

/**
 * Keeps the base dialog unchanged: default title, and next only posts FreeMemberGiveEvent.
 */
class FSeriesSwitchSettingDialogFragment : SwitchSettingDialogFragment()

/** arg1: the family member's uid when the fence of a family member's watch is set. */
class FSeriesLocationFenceFragment : PlainSettingFragment(R.string.fence_setting)
