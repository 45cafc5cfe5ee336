package com.zenvolix.maiyue.entity

/**
 * A health risk card: the status (NONE, NORMAL, LOW, MIDDLE, HIGH), the risks found, their
 * interpretation and the date of the assessment.
 */
data class WarningCardInfo(
    val healthStatus: String?,
    val riskList: List<String>?,
    val riskInterpret: String?,
    val riskAssessmentDate: String?,
)
