package com.zenvolix.maiyue.entity

/**
 * A W-series watch's settings from /user/config/query, merged with its live device info. phl holds
 * the contacts as comma-separated phone, name and SOS flag triples; sleep times are "HHmmss".
 */
data class WSeriesDeviceSetting(
    var imei: String?,
    var electric: Int,
    var lat: Double,
    var lon: Double,
    var phl: String?,
    var updateTime: String?,
    val pedo: Int,
    val sleepSwitch: String?,
    val sleepTimeStart: String?,
    val sleepTimeEnd: String?,
)
