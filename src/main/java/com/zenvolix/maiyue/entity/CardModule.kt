package com.zenvolix.maiyue.entity

import com.zenvolix.maiyue.R

/**
 * A home card: which measurement it shows (cardType, e.g. "Heart", "BloodSugar") and its latest
 * data, null when nothing was measured yet.
 */
data class CardModule(
    val cardType: String,
    val cardName: String?,
    val cardSubName: String?,
    val cardImg: String?,
    val cardData: CardData?,
) {
    /**
     * value1 to value3 carry the reading; their meaning depends on the card (blood pressure:
     * diastolic, systolic; blood sugar: the period code 1 fasting, 2 after a meal, 3 before a meal,
     * 4 random, then the value in mmol/L; sport: steps, kcal, metres).
     */
    data class CardData(
        val value1: Double,
        val value2: Double,
        val value3: Double,
        val recordTime: Long,
        val analyseData: String?,
        val weightListVo: List<WeightItem>?,
        val hrListVo: List<HrListVo>?,
        val bpListVo: List<BpListVo>?,
        val spo2hListVo: List<Spo2hPoint>?,
        val sleepListVo: List<SleepListVo>?,
        val sportStatisticVo: SportStatisticVo?,
    ) {
        /** The label of the blood sugar period in value1. */
        val bsTypeStringRes: Int
            get() = when (value1.toInt()) {
                1 -> R.string.fasting
                2 -> R.string.postprandial
                3 -> R.string.before_meal
                else -> R.string.random
            }

        /** The normal blood sugar range of the period in value1 (low, high), and the value. */
        val bsDataByType: Triple<Double, Double, Double>
            get() = when (value1.toInt()) {
                1, 3 -> Triple(3.9, 6.1, value2)
                2 -> Triple(3.9, 7.8, value2)
                else -> Triple(3.9, 11.1, value2)
            }

        val isBsTooLow: Boolean get() = value2 > 0 && value2 < bsDataByType.first

        val isBsTooHigh: Boolean get() = value2 > bsDataByType.second
    }

    data class SportStatisticVo(
        val totalStep: Double,
        val targetStep: Double,
    )
}
