package com.zenvolix.maiyue.entity

/**
 * Whether the watch's SIM card is activated; data carries the server's status text.
 */
data class CardActiveStatus(
    val status: Int,
    val data: String?,
)
