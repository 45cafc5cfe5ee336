package com.zenvolix.maiyue.entity

/** One index of an ECG record, shown as value followed by unitText. */
data class HeartEcgIndex(
    val title: String,
    val value: Int,
    val unitText: String,
)
