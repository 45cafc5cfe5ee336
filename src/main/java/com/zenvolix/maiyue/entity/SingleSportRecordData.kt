package com.zenvolix.maiyue.entity

/**
 * One workout. duration and pauseTime are in seconds, distance in metres, speed in seconds per
 * kilometre, calorie in kcal. sportMinutes and sportLocusList are attached on the phone.
 */
data class SingleSportRecordData(
    val duid: String?,
    val deviceTypeDuid: String?,
    val activityName: String?,
    val activityType: Int,
    val startTime: Long,
    val duration: Int,
    val calorie: Double,
    val heartRate: Int,
    val distance: Double,
    val speed: Double,
    val step: Int,
    val pauseCount: Int,
    val pauseTime: Int,
    val isWriteQuestion: Boolean,
    val oxygenUptake: Double,
    val oxygenConsumption: OxygenConsumption?,
    var sportMinutes: List<SportMinute>?,
    var sportLocusList: List<SportPathData>?,
) {
    /** The VO2 max level (1 to 6) and its text. */
    data class OxygenConsumption(
        val id: Int,
        val copywriting: String?,
    )
}
