package com.zenvolix.maiyue.entity

/**
 * A white-list contact as the server keeps it. state, delete_state and delete_request are 0 or 1;
 * delete_month ("yyyy-MM") is set once the contact was deleted. sosFlag is filled in on the phone.
 */
data class FSeriesWhiteListContact(
    val whitenumber: String?,
    val remark: String?,
    val state: Int,
    val delete_state: Int,
    val delete_request: Int,
    val delete_month: String?,
    var sosFlag: Boolean = false,
)
