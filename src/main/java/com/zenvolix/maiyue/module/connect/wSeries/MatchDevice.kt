/*
 * Posts a device's details, together with the stored user's uid and the current country and
 * language, to the device match endpoint. It returns false before any request when the device has
 * no deviceDuid or no user is stored, and true once the request completes.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.postRequest
import com.jstudio.jkit.toMD5
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

suspend fun connectDevice(deviceInfo: PlatformSupportDevice): Boolean {
    if (deviceInfo.deviceDuid.isNullOrEmpty()) {
        return false
    }
    val user = UserConfigMMKV.user ?: return false
    val paramMap = hashMapOf<String, Any?>()
    paramMap["protocolMode"] = deviceInfo.protocolMode
    // Uses deviceAlias, falling back to alias only when deviceAlias is null.
    paramMap["alias"] = deviceInfo.deviceAlias ?: deviceInfo.alias
    paramMap["product"] = deviceInfo.product
    paramMap["type"] = deviceInfo.type
    paramMap["country"] = HttpKit.currentCountry
    paramMap["lang"] = HttpKit.currentLanguage
    paramMap["name"] = deviceInfo.name
    paramMap["imei"] = deviceInfo.imei
    paramMap["deviceDuid"] = deviceInfo.deviceDuid
    paramMap["uid"] = user.uid
    // Null when imei is null; otherwise the MD5 of imei.
    paramMap["uuid"] = deviceInfo.imei?.toMD5()
    paramMap["serverFlag"] = 2
    // CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE reads the cache if the network request fails.
    // The parsed result is discarded, and anything await throws reaches the caller uncaught.
    postRequest("/user/device/match", paramMap, true, false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        .toParser(ConnectDeviceMatchParser()).await()
    return true
}
