package com.zenvolix.maiyue.entity

/**
 * An HbA1c record in %: status is 0 too low, 1 normal, 2 too high; target is the control goal.
 */
data class GHbHisItem(
    val ghb: Double,
    val status: Int,
    val recordTimeInMillis: Long,
    val feedBack: String?,
    val target: Double?,
)
