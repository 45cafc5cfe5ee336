package com.zenvolix.maiyue.entity

/**
 * The link that opens the SIM card's top-up page.
 */
data class CardECLink(
    val link: String?,
)
