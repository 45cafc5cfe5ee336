package com.zenvolix.maiyue.entity

/** The latest reply to the user's comments; unReadNum is filled in by a second request. */
data class ReplyMessage(
    val content: String?,
    var unReadNum: Int,
)
