package com.zenvolix.maiyue.entity

/**
 * ECG record counts: the total and the count per HeartGradeEnum name.
 */
data class HeartEcgStatistic(
    val totalCount: Int,
    val resultMap: Map<String, Int>?,
)
