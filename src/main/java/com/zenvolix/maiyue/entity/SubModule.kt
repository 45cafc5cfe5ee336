package com.zenvolix.maiyue.entity

/**
 * One row of a data hub: what it measures (itemDict) and its latest reading (itemData, null when
 * nothing was measured yet).
 */
data class SubModule(
    val itemDict: ItemDict,
    val itemData: ItemData?,
) {
    data class ItemDict(
        val itemType: String,
        val itemName: String?,
        val itemImg: String?,
        val orderNum: Int,
    )

    /**
     * numberValue and numberValue2 carry the reading (their meaning depends on itemType); data is
     * a JSON text for the types that need more (PPG statistics, a week of sport).
     */
    data class ItemData(
        val numberValue: Double,
        val numberValue2: Double,
        val textValue: String?,
        val analyseValue: String?,
        val recordTime: Long,
        val data: String?,
        val bpListVo: MutableList<BpListVo>?,
        val hrListVo: List<HrListVo>?,
        val sleepListVo: MutableList<SleepListVo>?,
        val ppgSummary: List<HeartRateStatisticsVo>?,
    )
}

/** A day's average blood pressure, in mmHg. */
data class BpListVo(
    val recordTime: Long,
    val avgSbp: Double?,
    val avgDbp: Double?,
)

/** A heart rate reading, in beats per minute. */
data class HrListVo(
    val recordTime: Long,
    val heartRate: Double,
)

/**
 * One night's sleep: sleepLine is the night's stages as a JSON array of {startTime, endTime,
 * state} (state 0 awake, 1 light, 2 deep, 3 REM, 4 got up); startTime and endTime bound the night.
 */
data class SleepListVo(
    val startTime: Long,
    val endTime: Long,
    val sleepLine: String?,
)
