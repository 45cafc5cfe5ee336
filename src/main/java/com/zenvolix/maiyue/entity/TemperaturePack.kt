package com.zenvolix.maiyue.entity

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.tools.forString

/**
 * The temperature points of a period with their summary.
 */
data class TemperaturePack(
    val summary: Summary?,
    val valueList: List<Temperature>?,
) {
    /** Average, lowest and highest temperature of the period, in °C. */
    data class Summary(
        val avgValue: Double,
        val minValue: Double,
        val maxValue: Double,
    ) {
        fun toListStructure(): List<TemperatureStatisticVo> = listOf(
            TemperatureStatisticVo(forString(R.string.average_value), "%.1f℃".format(avgValue)),
            TemperatureStatisticVo(forString(R.string.lowest_value), "%.1f℃".format(minValue)),
            TemperatureStatisticVo(forString(R.string.highest_value), "%.1f℃".format(maxValue)),
        )
    }
}
