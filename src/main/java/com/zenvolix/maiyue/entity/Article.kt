package com.zenvolix.maiyue.entity

/**
 * An article: contentType 0 opens by articleDuid, 1 opens link. pid is the paging cursor.
 */
data class Article(
    val pid: Long,
    val articleDuid: String?,
    val contentType: Int?,
    val link: String?,
    val title: String?,
    val cover: String?,
)
