package com.zenvolix.maiyue.entity

import com.google.gson.annotations.SerializedName

/**
 * 血糖仪绑定
 */
data class GlucometerBind(
    val imei: String,       // IMEI
    val state: Int,         // 设备状态
    val del_state: Int,     // 删除状态
    @SerializedName("update_time")
    val updateTime: Long    // 更新时间
)
