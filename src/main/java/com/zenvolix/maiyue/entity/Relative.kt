package com.zenvolix.maiyue.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A family member the user follows, cached in the Relative table. The no-argument instance (an
 * empty familyUserId) is the "add relative" placeholder of the home list.
 */
@Entity
data class Relative(
    @PrimaryKey
    var familyUserId: String = "",
    var nickName: String? = null,
    var avatar: String? = null,
)
