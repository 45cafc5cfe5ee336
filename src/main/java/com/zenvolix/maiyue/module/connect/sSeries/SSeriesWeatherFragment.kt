/*
 * Builds a weather record with a three-day forecast when the function toggle is tapped and hands
 * it to the S-series BLE service. The call also passes a city name and the switch's checked state,
 * then shows a toast that matches that state.
 */
package com.zenvolix.maiyue.module.connect.sSeries

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.ToastKit
import com.touchgui.sdk.bean.TGWeather

class SSeriesWeatherFragment : CommonFragment() {
    override fun initialize() {
        setAppBarTitle(R.string.set_weather_forecasts)
    }

    override fun bindEvent() {
        // The back button leaves this screen through the activity's own back handling.
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressed()
        }
        // A switch changes its checked state before its click listener runs, so isChecked below
        // already holds the new state the user chose.
        requireView().findViewById<View>(R.id.functionToggle).setOnClickListener {
            val future = TGWeather.FutureWeather()
            future.type = 2
            future.maxTemp = 32
            future.minTemp = 22

            val weather = TGWeather()
            weather.currentTemp = 31
            weather.humidity = 86
            weather.maxTemp = 34
            weather.minTemp = 28
            weather.pm = 13
            weather.type = 1
            weather.uv = 7
            // All three forecast slots share one FutureWeather instance, so the three future days
            // always carry identical values.
            weather.future1 = future
            weather.future2 = future
            weather.future3 = future

            // The city name goes in its own call, made before setWeather, rather than as part of
            // the weather record.
            SSeriesBleService.setCityName("深圳")
            SSeriesBleService.setWeather(
                requireView().findViewById<SwitchMaterial>(R.id.functionToggle).isChecked,
                weather
            )
            // The toast text is picked from the same checked state that was just sent.
            ToastKit.show(if (requireView().findViewById<SwitchMaterial>(R.id.functionToggle).isChecked) "开启成功" else "关闭成功")
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_s_series_weather
    }

}
