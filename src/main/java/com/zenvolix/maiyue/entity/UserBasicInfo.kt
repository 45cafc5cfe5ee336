package com.zenvolix.maiyue.entity

/** targetFlag is 1 once the user has set the health targets. */
data class UserBasicInfo(
    val targetFlag: Int,
)
