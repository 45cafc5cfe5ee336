/*
 * Disconnects a device and resets local device state, with the route chosen by the device's
 * product string. The G, S and A series first stop their own service and then sync the unbinding
 * to the cloud by MAC. The F, JiAif and W series only sync by IMEI. After any branch, the stored
 * config is cleared and 201 is posted to the connecting-state LiveData.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesBleService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesBleService

suspend fun HomeXtFragment.disconnectDeviceTask(device: PlatformSupportDevice) {
    // There is no else branch, so an unmatched product skips the unbind sync but still reaches the
    // clear below.
    when (device.product) {
        ProductType.GSeries.product -> {
            GSeriesBleService.disconnectDeviceService()
            DeviceConfigMMKV.syncUnbindStateToCloud(
                mac = device.mac
            )
        }

        ProductType.SSeries.product -> {
            SSeriesBleService.disconnectDeviceService()
            DeviceConfigMMKV.syncUnbindStateToCloud(
                mac = device.mac
            )
        }

        ProductType.ASeries.product -> {
            ASeriesBleService.disconnectDeviceService()
            DeviceConfigMMKV.syncUnbindStateToCloud(
                mac = device.mac
            )
        }

        // These branches pass only imei, and they have no service to stop.
        ProductType.FSeries.product -> {
            DeviceConfigMMKV.syncUnbindStateToCloud(
                imei = device.imei
            )
        }

        ProductType.JiAifSeries.product -> {
            DeviceConfigMMKV.syncUnbindStateToCloud(
                imei = device.imei
            )
        }

        ProductType.WSeries.product -> {
            DeviceConfigMMKV.syncUnbindStateToCloud(
                imei = device.imei
            )
        }
    }
    // This runs in every path, including unmatched products.
    DeviceConfigMMKV.clearConfig()
    // postValue lets this update come from a coroutine off the main thread.
    BaseService.liveConnectingDeviceState.postValue(201)
}
