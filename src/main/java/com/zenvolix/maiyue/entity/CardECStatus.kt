package com.zenvolix.maiyue.entity

/**
 * The state of the SIM card's data package.
 */
data class CardECStatus(
    val status: Int,
)
