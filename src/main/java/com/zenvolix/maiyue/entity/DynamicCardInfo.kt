package com.zenvolix.maiyue.entity

/**
 * A dynamic box of a data hub; a tap goes where jumpType and params point.
 */
data class DynamicCardInfo(
    val title: String?,
    val content: String?,
    val jumpType: Int?,
    val params: Map<String, Any?>?,
)
