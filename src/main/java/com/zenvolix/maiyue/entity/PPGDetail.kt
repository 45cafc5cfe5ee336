package com.zenvolix.maiyue.entity

/**
 * One PPG measurement: the raw waveform (ppg1Array at frequency Hz) or, for a period measurement,
 * the heart rate of each interval (periodPpgList). gradeCode is a HeartGradeEnum code.
 */
data class PPGDetail(
    val gradeCode: Int?,
    val resultDesc: String?,
    val frequency: Int,
    val ppg1Array: List<Double>,
    val periodPpgList: List<Double>?,
)
