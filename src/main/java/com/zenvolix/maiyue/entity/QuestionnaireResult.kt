package com.zenvolix.maiyue.entity

/** The result of a questionnaire: its score and conclusion. */
data class QuestionnaireResult(
    val score: Double,
    val result: String?,
)
