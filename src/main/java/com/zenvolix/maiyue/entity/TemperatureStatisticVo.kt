package com.zenvolix.maiyue.entity

/** One line of a period's statistics: a title and its value text. */
data class TemperatureStatisticVo(
    val title: String?,
    val value: CharSequence?,
)
