package com.zenvolix.maiyue.entity

/** The latest system message and the number of unread ones. */
data class SystemMessage(
    val title: String?,
    val content: String?,
    val createTime: String?,
    val unReadNum: Int,
)
