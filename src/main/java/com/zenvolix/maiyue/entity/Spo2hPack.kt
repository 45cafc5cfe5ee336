package com.zenvolix.maiyue.entity

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.tools.forString

/**
 * The blood oxygen points of a period with their summary.
 */
data class Spo2hPack(
    val summary: Summary?,
    val valueList: ArrayList<Spo2hPoint>?,
) {
    /** Average and lowest saturation of the period, in %. */
    data class Summary(
        val avgValue: Double,
        val minValue: Double,
    ) {
        fun toListStructure(): List<TemperatureStatisticVo> = listOf(
            TemperatureStatisticVo(forString(R.string.average_value), "${avgValue.toInt()}%"),
            TemperatureStatisticVo(forString(R.string.lowest_value), "${minValue.toInt()}%"),
        )
    }
}

/**
 * One blood oxygen point in %: a single reading (avgValue) or a day's or month's average, minimum
 * and maximum.
 */
data class Spo2hPoint(
    val recordTime: Long,
    val avgValue: Double,
    val minValue: Double,
    val maxValue: Double,
)
