package com.zenvolix.maiyue.entity

/**
 * The live state of a network watch as the server last heard it: battery, position, the contact
 * list (phl) and the SOS numbers. lat and lon are null when no position is known.
 */
data class DeviceInfoData(
    val imei: String?,
    val electric: Int,
    val lat: Double?,
    val lon: Double?,
    val phl: String?,
    val sos: String?,
    val updateTime: String?,
)
