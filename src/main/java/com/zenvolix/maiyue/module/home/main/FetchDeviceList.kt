package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The device the server still holds as in use (state 1) for the signed-in user, or null when there
 * is none, no user, or the request fails.
 */
suspend fun fetchDeviceList(): PlatformSupportDevice? {
    val user = UserConfigMMKV.user ?: return null
    return getRequest("/user/device/getUserMatch", hashMapOf("uid" to user.uid))
        .toParser(object : ResultBodyArrayParser<PlatformSupportDevice>() {}).tryAwait()
        ?.firstOrNull { it.state == 1 }
}
