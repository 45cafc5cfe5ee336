/*
 * Clears the stored device configuration first, then stores the given device, which may be null,
 * as its device info.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV

internal fun saveConfig(deviceInfo: PlatformSupportDevice?){
    DeviceConfigMMKV.apply {
        clearConfig()
        this.deviceInfo = deviceInfo
    }
}
