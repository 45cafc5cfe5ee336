package com.zenvolix.maiyue.entity

/** One point of a workout's route. */
data class SportPathData(
    val recordTime: Long,
    val lat: Double,
    val lon: Double,
)
