package com.zenvolix.maiyue.entity

/** The latest cardiovascular risk assessment: its risk level and interpretation. */
data class CVDResult(
    val riskLevel: String?,
    val riskInterpret: String?,
    val assessTime: Long,
)
