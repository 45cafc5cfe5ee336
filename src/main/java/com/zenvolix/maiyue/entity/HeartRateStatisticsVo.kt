/*
 * One heart-rate statistic: a value with its unit, under an optional title.
 */
package com.zenvolix.maiyue.entity

data class HeartRateStatisticsVo(
    val title: String?,
    val value: String,
    val unit: String,
)
