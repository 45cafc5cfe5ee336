package com.zenvolix.maiyue.entity

/**
 * A JiAi F-series watch's settings merged with its live device info. The upload intervals
 * (bldstart, wdstart, location) are in seconds and 0 when off; sleep times are "HHmm".
 */
data class JiAiSeriesDeviceSettings(
    var imei: String?,
    var electric: Int,
    var lat: Double,
    var lon: Double,
    var phl: String?,
    var sos: String?,
    val calibrateSbp: Double?,
    val calibrateDbp: Double?,
    val bldstart: Int?,
    val wdstart: Int?,
    val location: Int?,
    val gpsswitch: Int?,
    val sleepSwitch: String?,
    val sleepTimeStart: String?,
    val sleepTimeEnd: String?,
)
