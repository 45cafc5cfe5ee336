/*
 * Reports a device to the server's match endpoint for the logged-in user by building a request map
 * from the device record, the current country and language, and the user's uid. It waits for the
 * reply.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.postRequest
import com.jstudio.jkit.toMD5
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

internal suspend fun matchConnectDevice(deviceInfo: PlatformSupportDevice) : Boolean {
    // Returns false without sending anything when the device has no DUID.
    if(deviceInfo.deviceDuid.isNullOrEmpty())
        return false
    // Also ends early with false when no user is stored.
    val user = UserConfigMMKV.user ?: return false
    val url = "/user/device/match"
    val map = HashMap<String, Any?>()
    map["protocolMode"] = deviceInfo.protocolMode
    // Falls back to alias only when deviceAlias is null.
    map["alias"] = deviceInfo.deviceAlias ?: deviceInfo.alias
    map["product"] = deviceInfo.product
    map["type"] = deviceInfo.type
    map["country"] = HttpKit.currentCountry
    map["lang"] = HttpKit.currentLanguage
    map["name"] = deviceInfo.name
    map["imei"] = deviceInfo.imei
    map["deviceDuid"] = deviceInfo.deviceDuid
    map["uid"] = user.uid
    // Null when imei is null, so uuid is then sent as null.
    map["uuid"] = deviceInfo.imei?.toMD5()
    map["serverFlag"] = 2
    // If the network call fails, the cached reply is read. If await throws, the exception leaves
    // this function and true is not returned.
    postRequest(url, map, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).toParser(
        FSeriesNetworkServiceConnectDeviceResultParser()
    ).await()
    return true
}
