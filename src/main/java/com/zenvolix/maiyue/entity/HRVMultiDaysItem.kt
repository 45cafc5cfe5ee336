/*
 * Pairs one hrv value with the Long time it belongs to.
 */
package com.zenvolix.maiyue.entity

data class HRVMultiDaysItem(
    val hrv: Double,
    val time: Long
)
