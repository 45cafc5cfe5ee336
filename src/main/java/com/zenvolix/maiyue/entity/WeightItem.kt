package com.zenvolix.maiyue.entity

/** A weight reading in kg. */
data class WeightItem(
    val recordTime: Long,
    val weight: Double,
)
