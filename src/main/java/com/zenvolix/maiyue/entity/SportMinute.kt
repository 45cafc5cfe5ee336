package com.zenvolix.maiyue.entity

/** One minute of a workout: its start, heart rate, steps, kcal and metres in that minute. */
data class SportMinute(
    val recordTime: Long,
    val heartRate: Int,
    val step: Int,
    val calorie: Double,
    val distance: Double,
)
