package com.zenvolix.maiyue.entity

/**
 * Alert thresholds and switches from /user/config/query. A switch is 1 when on; a threshold is null
 * when never set.
 */
data class AlertConfig(
    val heartSwitch: Int?,
    val twSwitch: Int?,
    val spo2Switch: Int?,
    val bpSwitch: Int?,
    val fenceSwitch: Int?,
    val twMax: Double?,
    val twMin: Double?,
    val heartMax: Int?,
    val heartMin: Int?,
    val sbpMax: Int?,
    val spo2Min: Int?,
)
