package com.zenvolix.maiyue.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A family member the user follows, cached in the Relative table. The no-argument instance (an
 * empty familyUserId) is the "add relative" placeholder of the home list.
 */
@Entity
data class Relative(
    @PrimaryKey
    val familyUserId: String,
    val nickName: String?,
    val avatar: String?,
) {
    @Ignore
    constructor() : this("", null, null)
}
