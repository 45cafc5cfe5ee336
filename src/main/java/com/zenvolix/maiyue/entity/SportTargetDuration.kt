package com.zenvolix.maiyue.entity

/** This week's exercise minutes and the weekly target. */
data class SportTargetDuration(
    val sportDuration: Int,
    val targetDuration: Int,
)
