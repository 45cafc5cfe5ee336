package com.zenvolix.maiyue.entity

/**
 * A page of ECG records; the list endpoint returns the records themselves.
 */
data class HeartEcgRecordWrapper(
    val records: List<HeartEcgRecord>?,
) {
    data class HeartEcgRecord(
        val duid: String?,
    )
}
