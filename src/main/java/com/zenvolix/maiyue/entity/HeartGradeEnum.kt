/*
 * Maps each ECG or PPG result code to a constant with an English label.
 */
package com.zenvolix.maiyue.entity

/**
 * The results of an ECG or PPG analysis. gradeCode is what records carry; statistics are keyed by
 * the constant's name.
 */
enum class HeartGradeEnum(val gradeCode: Int, val gradeName: String) {
    /**
     * The gradeCodes run from 0 to 21 in declaration order, so each code equals its constant's
     * ordinal and a lookup by gradeCode matches at most one constant.
     */
    NORMAL(0, "Normal"),
    SINUS_RHYTHM(1, "Sinus rhythm"),
    HIGH_RATE(2, "High heart rate"),
    LOW_RATE(3, "Low heart rate"),
    AF(4, "Atrial fibrillation"),
    AF_SUSPECT(5, "Suspected atrial fibrillation"),
    ARRHYTHMIA(6, "Arrhythmia"),
    IRREGULAR(7, "Irregular heart rate"),
    NOISE(8, "Noise"),
    UNCERTAINTY(9, "Uncertain"),
    /**
     * Each premature-beat group gives high, medium and low risk. Atrial and ventricular groups
     * also have a general entry, and supraventricular has only the general one.
     */
    PREMATURE_BEATS_HIGH(10, "Premature beats, high risk"),
    PREMATURE_BEATS_MED(11, "Premature beats, medium risk"),
    PREMATURE_BEATS_LOW(12, "Premature beats, low risk"),
    ATRIAL_PREMATURE_BEATS(13, "Atrial premature beats"),
    ATRIAL_PREMATURE_BEATS_HIGH(14, "Atrial premature beats, high risk"),
    ATRIAL_PREMATURE_BEATS_MED(15, "Atrial premature beats, medium risk"),
    ATRIAL_PREMATURE_BEATS_LOW(16, "Atrial premature beats, low risk"),
    VENTRICULAR_PREMATURE_BEATS(17, "Ventricular premature beats"),
    VENTRICULAR_PREMATURE_BEATS_HIGH(18, "Ventricular premature beats, high risk"),
    VENTRICULAR_PREMATURE_BEATS_MED(19, "Ventricular premature beats, medium risk"),
    VENTRICULAR_PREMATURE_BEATS_LOW(20, "Ventricular premature beats, low risk"),
    SUPRAVENTRICULAR_PREMATURE_BEATS(21, "Supraventricular premature beats"),
}
