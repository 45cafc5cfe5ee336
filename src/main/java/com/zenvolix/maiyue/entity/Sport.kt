package com.zenvolix.maiyue.entity

/** A day's step count. */
data class Sport(
    val recordTime: Long,
    val step: Int,
)
