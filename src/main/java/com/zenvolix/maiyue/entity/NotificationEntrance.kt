package com.zenvolix.maiyue.entity

/** A notification category row with its latest message, time and unread count. */
data class NotificationEntrance(
    val id: Int,
    val name: Int,
    val icon: Int,
    var content: String?,
    var time: String? = null,
    var unReadNum: Int = 0,
)
