/*
 * Binds an F-series watch by having the server match it. On success it stores the device and posts
 * 139; on failure it posts ConnectExceptionValue.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.BaseService

/** F-series watches are reached through the server (IMEI-keyed); binding is a match on the server. */
object FSeriesNetworkService {

    suspend fun bindDevice(deviceInfo: PlatformSupportDevice): Boolean {
        // runCatching turns any throw into false, so a network error and a refused match both post
        // ConnectExceptionValue, return false and store nothing.
        if (!runCatching { matchConnectDevice(deviceInfo) }.getOrDefault(false)) {
            BaseService.liveConnectingDeviceState.postValue(BaseService.ConnectingDeviceSubject.ConnectExceptionValue)
            return false
        }
        // saveConfig clears the earlier config before storing this device.
        saveConfig(deviceInfo)
        BaseService.liveConnectingDeviceState.postValue(139)
        return true
    }

    suspend fun disconnectDevice() = WSeriesNetworkService.disconnectDevice()
}
