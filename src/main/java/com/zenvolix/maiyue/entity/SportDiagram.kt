package com.zenvolix.maiyue.entity

/**
 * One chart of a workout (heart rate, pace, cadence, calories), built by tools.resolveData: a value
 * per minute, with their average and maximum.
 */
data class SportDiagram(
    val titleRes: Int,
    val unitRes: Int,
    val values: List<Float>,
    val average: Float,
    val max: Float,
)
