package com.zenvolix.maiyue.entity

/**
 * The records a Huawei watch returns for one query. Times are epoch seconds.
 */
data class HwHealthData<T>(
    val dataList: List<T>?,
)

/** Body and skin temperature in °C. */
data class HwTW(val startTime: Long, val bodyTemperature: Double, val skinTemperature: Double)

/** Blood pressure in mmHg and pulse. */
data class HwBP(val startTime: Long, val systolic: Int, val diastolic: Int, val sphygmus: Int)

/** Steps, kcal and metres of one interval. */
data class HwFitness(val startTime: Long, val step: Int, val calorie: Double, val distance: Double)

data class HwSpo2(val startTime: Long, val spo2: Int)

data class HwHeartRate(val startTime: Long, val heartRate: Int)

/** One ECG: samples in µV, average heart rate and the arrhythmia bits (one bit per finding). */
data class HwECG(
    val startTime: Long,
    val endTime: Long,
    val ecgDataList: List<Float>?,
    val avgHeartRate: Int,
    val arrhyInfo: Long,
)
