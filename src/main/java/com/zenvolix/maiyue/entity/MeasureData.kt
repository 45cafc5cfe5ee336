package com.zenvolix.maiyue.entity

/**
 * One measurement uploaded to the server. value1 to value3 carry the reading (see CardModule);
 * object1 holds a JSON record for types that need more, such as an ECG.
 */
data class MeasureData(
    val recordTime: Long = 0,
    val value1: Double = 0.0,
    val value2: Double = 0.0,
    val value3: Double = 0.0,
    val measureItemType: String = "",
    val object1: String? = null,
    val measureMode: Int = 0,
    val uid: String? = null,
)
