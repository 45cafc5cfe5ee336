package com.zenvolix.maiyue.entity

/**
 * A contact entered on the phone for an F-series or W-series watch.
 */
data class FSeriesContact(
    var contactName: String?,
    var contactPhone: String?,
    var sosFlag: Boolean,
)
