package com.zenvolix.maiyue.entity

/** One row of the ECG statistics: a title, the HeartGradeEnum name it counts and the count. */
data class HeartEcgSummaryStatisticVo(
    val title: String,
    val key: String,
    val value: Int,
)
