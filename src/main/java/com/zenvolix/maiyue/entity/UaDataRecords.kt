package com.zenvolix.maiyue.entity

/**
 * A page of uric acid records (µmol/L); gradeCode 50001 is too low, 50003 too high.
 */
data class UaDataRecords(
    val records: List<UaRecord>,
) {
    data class UaRecord(
        val ua: Double,
        val gradeCode: Int,
        val recordTime: Long,
    )
}
