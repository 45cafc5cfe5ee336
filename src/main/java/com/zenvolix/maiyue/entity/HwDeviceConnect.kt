package com.zenvolix.maiyue.entity

/**
 * A Huawei watch as the health industry client lists it.
 */
data class HwDeviceConnect(
    val deviceId: String,
    val deviceName: String,
    val mac: String,
    val connectionStatus: String,
    val softwareVersion: String,
)
