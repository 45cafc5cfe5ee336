package com.zenvolix.maiyue.entity

/** A maximal oxygen uptake value in ml/kg/min. */
data class VO2MaxItem(
    val recordTime: Long,
    val vo2Max: Double,
)
