/*
 * Starts, restores and stops the A-series watch service. The service inherits every connection
 * step from GSeriesBleService; only the service class and the stored-model check differ.
 */
package com.zenvolix.maiyue.module.connect.aSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService

/** A-series watches speak the same watch protocol as the G series. */
class ASeriesBleService : GSeriesBleService() {
    companion object {
        fun bindDevice(device: PlatformSupportDevice, isReconnect: Boolean = false) =
            startDeviceService(ASeriesBleService::class.java, device, isReconnect)

        fun reconnectSavedDevice() {
            // Restores the link only when the stored model is A-series and device info is saved,
            // marking it as a reconnect.
            if (DeviceConfigMMKV.isASeriesModelBound) bindDevice(DeviceConfigMMKV.deviceInfo ?: return, true)
        }

        /**
         * Goes through the shared stop, which also disconnects the watch and posts 201.
         */
        fun disconnectDeviceService() = stop(ASeriesBleService::class.java)
    }
}
