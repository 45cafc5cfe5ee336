package com.zenvolix.maiyue.entity

/**
 * One point of a temperature chart in °C: a single reading (avgValue) or a day's or month's
 * average, minimum and maximum.
 */
data class Temperature(
    val recordTime: Long,
    val avgValue: Double,
    val minValue: Double,
    val maxValue: Double,
)
