/*
 * Holds one member's profile, where only uid is required and every name, contact, sex, birthday
 * and avatar field may be null.
 */
package com.zenvolix.maiyue.entity

data class GroupMemberInfo (
          val uid: String,
          val userName: String?,
          val nickName: String?,
          val phone: String?,
          val email: String?,
          val sex: Int?,
          val birthday: String?,
          val avatar: String?
)
