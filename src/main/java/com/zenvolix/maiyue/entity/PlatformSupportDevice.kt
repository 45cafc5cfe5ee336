package com.zenvolix.maiyue.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A device model the platform supports, or a device bound to the user. product names the series
 * (see ProductType); G, S, A and HW devices are keyed by mac, F, JiAi F and W devices by imei.
 */
@Parcelize
data class PlatformSupportDevice(
    val product: String? = null,
    val type: Int? = null,
    val protocolMode: Int? = null,
    val deviceDuid: String? = null,
    val name: String? = null,
    val deviceAlias: String? = null,
    val alias: String? = null,
    val mac: String? = null,
    val imei: String? = null,
    val password: String? = null,
    val iconPath: String? = null,
    val picturePath: String? = null,
    val state: Int? = null,
    val online: Int? = null,
    val batteryPower: Int? = null,
    var deviceId: String? = null,
) : Parcelable {
    fun isGSeries() = com.zenvolix.maiyue.entity.isGSeries(product)
    fun isSSeries() = com.zenvolix.maiyue.entity.isSSeries(product)
    fun isFSeries() = com.zenvolix.maiyue.entity.isFSeries(product)
    fun isASeries() = com.zenvolix.maiyue.entity.isASeries(product)
    fun isJiAiSeries() = com.zenvolix.maiyue.entity.isJiAiSeries(product)
    fun isHwSeries() = com.zenvolix.maiyue.entity.isHwSeries(product)
    fun isWSeries() = com.zenvolix.maiyue.entity.isWSeries(product)
}

fun isGSeries(product: String?) = product == ProductType.GSeries.product
fun isSSeries(product: String?) = product == ProductType.SSeries.product
fun isFSeries(product: String?) = product == ProductType.FSeries.product
fun isASeries(product: String?) = product == ProductType.ASeries.product
fun isJiAiSeries(product: String?) = product == ProductType.JiAifSeries.product
fun isHwSeries(product: String?) = product == ProductType.HwSeries.product
fun isWSeries(product: String?) = product == ProductType.WSeries.product
