package com.zenvolix.maiyue.entity

/**
 * One ECG record. originSign is the JSON array of samples in mV at frequency Hz; ecgResult is a
 * HeartGradeEnum code. Times are epoch milliseconds.
 */
data class Ecg(
    var duid: String? = null,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var type: Int = 0,
    var frequency: Int = 0,
    var drawFrequency: Int = 0,
    var duration: Int = 0,
    var leadSign: Int = 0,
    var rate: Double = 0.0,
    var avgHeartRate: Double = 0.0,
    var avgHrv: Double = 0.0,
    var avgQt: Double = 0.0,
    var avgResRate: Double = 0.0,
    var originSign: String? = null,
    var filterSignals: String? = null,
    var result: String? = null,
    var ecgResult: Int? = null,
)
