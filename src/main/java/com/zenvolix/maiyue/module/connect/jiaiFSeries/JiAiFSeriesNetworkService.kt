package com.zenvolix.maiyue.module.connect.jiaiFSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV

/**
 * Clears everything first, so no earlier device's settings remain. A null deviceInfo leaves the
 * config empty.
 */
private fun saveConfig(deviceInfo: PlatformSupportDevice?) {
    DeviceConfigMMKV.apply {
        clearConfig()
        this.deviceInfo = deviceInfo
    }
}
