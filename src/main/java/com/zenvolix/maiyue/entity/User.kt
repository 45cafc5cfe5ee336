package com.zenvolix.maiyue.entity

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.tools.forString

/**
 * The signed-in account or a family member's profile. sex is 1 for male and 0 for female; height,
 * weight and m62 are 0 until the profile is completed.
 */
data class User(
    val uid: String,
    val nickName: String?,
    val avatar: String?,
    val sex: Int,
    val age: Int,
    val birthday: String?,
    val height: Double,
    val weight: Double,
    val m62: Double,
) {
    /** The localized gender text; null when sex is neither 0 nor 1. */
    val genderStr: String?
        get() = when (sex) {
            1 -> forString(R.string.male)
            0 -> forString(R.string.female)
            else -> null
        }
}
