/*
 * Holds an Int and a String, where the String defaults to empty when omitted.
 */
package com.zenvolix.maiyue.entity

data class HealthKitAuthStatus(
    val int1: Int,
    val string1: String = "",
)
