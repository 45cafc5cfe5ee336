/*
 * Finishes a connection attempt. On failure it posts 134. Otherwise it posts 33, syncs deviceInfo
 * to the cloud, and on success stores it locally, pushes personal info, queries battery, posts 139
 * and turns three switches on. If the cloud sync fails it posts 137, shows any error and
 * disconnects.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.showErrorToast
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.delay

/**
 * 连接成功后把设备同步到服务器并保存到本地，再下发默认开关
 */
internal suspend fun HwSeriesBleService.bindDevice2Steps(
    connectDevice: Boolean, deviceInfo: PlatformSupportDevice, isReconnect: Boolean,
) {
    // A false connection result stops here; nothing is synced or saved.
    if (connectDevice.not()) {
        BaseService.liveConnectingDeviceState.postValue(134)
        return
    }
    BaseService.liveConnectingDeviceState.postValue(33)
    delay(200L)
    LogKit.i(HwSeriesBleService.TAG, "同步手表信息到service")
    val cloudResponse = syncDeviceToCloud(deviceInfo)
    val result = cloudResponse.first
    val throwable = cloudResponse.second
    if (result) {
        LogKit.i(HwSeriesBleService.TAG, "保存手表信息到本地")
        // The config is cleared before deviceInfo is stored, so swapping these two lines would
        // wipe the new device.
        DeviceConfigMMKV.clearConfig()
        DeviceConfigMMKV.deviceInfo = deviceInfo
        delay(200L)
        syncPersonalInfoToDevice()
        BaseService.liveConnectingDeviceState.postValue(38)
        delay(200L)
        HwSeriesBleService.query(HwSeriesBleService.hwQ_batteryLevel)
        BaseService.liveConnectingDeviceState.postValue(139)
        // Each of the three switch writes sends 1 and is separated from the next by a 50 ms delay.
        HwSeriesBleService.set(HwSeriesBleService.hwSet_bloodOxygenSwitch, 1)
        delay(50L)
        HwSeriesBleService.set(HwSeriesBleService.hwSet_sedentaryReminderSwitch, 1)
        delay(50L)
        HwSeriesBleService.set(HwSeriesBleService.hwSet_TRUSleepSwitch, 1)
    } else {
        LogKit.i(HwSeriesBleService.TAG, "信息同步失败")
        BaseService.liveConnectingDeviceState.postValue(137)
        delay(500L)
        // The sync can fail with a null throwable, and then no toast is shown.
        throwable?.let { showErrorToast(it.getErrorMsg()) }
        disconnectDevice(isReconnect)
    }
}
