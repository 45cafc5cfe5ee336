package com.zenvolix.maiyue.entity

/**
 * An F-series watch's settings as cached after binding; the fields mirror DeviceInfoData.
 */
data class FSeriesDeviceSettings(
    val imei: String?,
    val electric: Int,
    val lat: Double?,
    val lon: Double?,
    val phl: String?,
    val updateTime: String?,
)
