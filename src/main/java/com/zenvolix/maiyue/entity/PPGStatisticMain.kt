package com.zenvolix.maiyue.entity

/**
 * The number of PPG measurements per result over the period.
 */
data class PPGStatisticMain(
    val normal: Int,
    val af: Int,
    val irregular: Int,
    val highRate: Int,
    val lowRate: Int,
    val highPrematureBeats: Int,
    val middlePrematureBeats: Int,
    val prematureBeats: Int,
)
