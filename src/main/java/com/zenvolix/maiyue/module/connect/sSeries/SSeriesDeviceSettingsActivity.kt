/*
 * Settings screen for S-series watches, holding a single weather forecast row. The activity shows
 * the fragment as its root. Any tap opens the weather fragment, since onItemClick ignores the
 * name, and unbind hands off to unbindSSeries.
 */
package com.zenvolix.maiyue.module.connect.sSeries

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.DeviceSettingsFragment
import com.zenvolix.maiyue.module.connect.unbindSSeries
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionChildItem
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionGroupItem

class SSeriesDeviceSettingsActivity : DeviceSettingsActivity() {
    companion object {
        fun goSetting(context: Context) = context.startActivity(Intent(context, SSeriesDeviceSettingsActivity::class.java))
    }

    override fun rootFragment() = SSeriesDeviceSettingsFragment()
}

class SSeriesDeviceSettingsFragment : DeviceSettingsFragment() {
    override val functions = listOf(WFunctionGroupItem(0, R.string.setting, listOf(WFunctionChildItem(0, R.string.set_weather_forecasts))))

    override fun onItemClick(name: Int) = start(SSeriesWeatherFragment())

    override suspend fun unbind() = unbindSSeries()
}
