package com.zenvolix.maiyue.entity

/**
 * One point of a watch's footprint: tag 0 for passing by, 1 for a stay between startTime and
 * endTime ("yyyy-MM-dd HH:mm"). positionType names how the position was found.
 */
data class FootPrintList(
    val tag: Int,
    val street: String?,
    val startTime: String?,
    val endTime: String?,
    val positionType: String?,
)
