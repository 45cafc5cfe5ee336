package com.zenvolix.maiyue.entity

/**
 * An alarm set on a W-series watch: "HH:mm", repeat days and whether it is on.
 */
data class WSeriesAlarm(
    val time: String?,
    val repeat: String?,
    val enable: Int,
)
