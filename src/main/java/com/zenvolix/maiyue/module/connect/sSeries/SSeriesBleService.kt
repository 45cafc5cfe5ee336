/*
 * Runs the S-series connection as a service. bindDevice and reconnectSavedDevice start it through
 * startDeviceService. connect posts the connecting state. On success it saves the device, then
 * posts the battery and state 139; when saving fails it disconnects instead.
 * disconnectDeviceService drops the link, stops the service and posts 201.
 */
package com.zenvolix.maiyue.module.connect.sSeries

import android.content.Intent
import com.touchgui.sdk.TGDeviceClient
import com.touchgui.sdk.bean.TGWeather
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import kotlinx.coroutines.launch

/** S-series watches, through the touchgui SDK: connect, bind to the user, battery, weather. */
class SSeriesBleService : BaseService() {

    companion object {
        fun bindDevice(device: PlatformSupportDevice, isReconnect: Boolean = false) =
            startDeviceService(SSeriesBleService::class.java, device, isReconnect)

        fun reconnectSavedDevice() {
            // Reconnects only when an S-series model is marked bound and device info is saved;
            // otherwise nothing happens.
            if (DeviceConfigMMKV.isSSeriesModelBound) bindDevice(DeviceConfigMMKV.deviceInfo ?: return, true)
        }

        fun disconnectDeviceService() {
            TGDeviceClient.disconnect()
            appContext.stopService(Intent(appContext, SSeriesBleService::class.java))
            liveConnectingDeviceState.postValue(201)
        }

        fun setCityName(name: String) = TGDeviceClient.setCityName(name)

        fun setWeather(isOn: Boolean, weather: TGWeather) = TGDeviceClient.setWeather(isOn, weather)
    }

    override fun connect(device: PlatformSupportDevice, isReconnect: Boolean) {
        liveConnectingDeviceState.postValue(ConnectingDeviceSubject.ConnectingValue)
        TGDeviceClient.connect(device.mac) { connected, battery ->
            if (!connected) {
                liveConnectingDeviceState.postValue(134)
                return@connect
            }
            scope.launch {
                // Saving runs on scope; when it reports false, the fresh connection is dropped and
                // no battery or state is posted.
                if (!saveConnectedDevice(device, isReconnect)) {
                    TGDeviceClient.disconnect()
                    return@launch
                }
                liveDeviceBattery.postValue(battery)
                liveConnectingDeviceState.postValue(139)
            }
        }
    }
}
