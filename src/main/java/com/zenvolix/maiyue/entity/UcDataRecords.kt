package com.zenvolix.maiyue.entity

/**
 * A page of blood ketone records (mmol/L); gradeCode 50001 is too low, 50003 too high.
 */
data class UcDataRecords(
    val records: List<UcRecord>,
) {
    data class UcRecord(
        val uc: Double,
        val gradeCode: Int,
        val recordTime: Long,
    )
}
