package com.zenvolix.maiyue.module.connect.wSeries.simpleset

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.SwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService

/** The new watch's setup goes on with its contacts: family numbers, or the white list when the SIM keeps one. */
class WSeriesSwitchSettingDialogFragment : SwitchSettingDialogFragment() {
    override suspend fun next() {
        val whiteList = WSeriesNetworkService.shouldShowWhiteList(DeviceConfigMMKV.wSeriesDeviceIMEI)
        (if (whiteList.isNullOrEmpty()) WSeriesContactsDialogFragment() else WSeriesWhiteContactsDialogFragment())
            .apply { setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }.show(parentFragmentManager, null)
    }
}
