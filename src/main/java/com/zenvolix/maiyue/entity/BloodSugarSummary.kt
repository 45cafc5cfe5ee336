package com.zenvolix.maiyue.entity

/**
 * The blood sugar overview: the latest reading of each period, the control goals, the time of the
 * latest reading, the last 30 days of readings and the server's comment (result).
 */
data class BloodSugarSummary(
    val frontBs: BsItem?,
    val afterBs: BsItem?,
    val fastBs: BsItem?,
    val randomBs: BsItem?,
    val afterGoal: String?,
    val fastGoal: String?,
    val lastTime: Long,
    val last30BloodSugars: ArrayList<BsItem>?,
    val result: String?,
) {
    /** A reading in mmol/L; gradeCode is BS_NORMAL, BS_LOW or BS_HIGH. */
    data class BsItem(
        val ghb: Double,
        val gradeCode: String?,
        val recordTime: Long?,
    )
}
