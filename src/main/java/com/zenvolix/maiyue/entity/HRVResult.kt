package com.zenvolix.maiyue.entity

import com.google.gson.JsonParser
import com.jstudio.jkit.JsonKit

/**
 * @param avgHeart 平均心率
 * @param minHr 最小心率
 * @param maxHr 最大心率
 * @param gradeCode 等级
 * @param assessTime 评估时间
 * @param rriValue JSON 数组形式的心率间距
 * @param avgHrv 平均心率变异
 */
data class HRVResult(
    val avgHeart: Double,
    val minHr: Double,
    val maxHr: Double,
    val gradeCode: Int,
    val assessTime: Long,
    val rriValue: String?,
    val avgHrv: Double,
) {
    /**
     * A null rriValue gives an empty list; a value that is not a JSON array throws instead of
     * returning empty.
     */
    fun getRriList(): List<Int> {
        val rriArray = rriValue?.run {
            JsonParser.parseString(this).asJsonArray
        }
        // Each element is converted by JsonKit to a boxed Int, so "[812,790]" gives [812, 790].
        return rriArray?.map { JsonKit.getInstance().fromJson(it, Int::class.javaObjectType) } ?: listOf()
    }
}
