package com.zenvolix.maiyue.entity

/** One cell of a workout's summary; unitRes is 0 when the value carries no unit. */
data class SportSummary(
    val iconRes: Int,
    val titleRes: Int,
    val value: String,
    val unitRes: Int,
)
