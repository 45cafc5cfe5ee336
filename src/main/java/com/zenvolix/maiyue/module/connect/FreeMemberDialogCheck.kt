/*
 * Fetches the user's VIP info and shows the free-member guide dialog on the activity's fragment
 * manager only when the user qualifies for a free membership and has no bound device.
 */
package com.zenvolix.maiyue.module.connect

import com.zenvolix.maiyue.common.FreeMemberGuideDialogFragment
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.network.getRequest
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import com.zenvolix.maiyue.network.ResultBodyDataParser

suspend fun showFreeMemberDialog(user: User, activity: MyDeviceActivity) {
    // Suspends until the response is parsed, and falls back to cached data only when the network
    // request fails.
    val entity = getRequest(
        "/user/info/get/vip/info/${user.uid}",
        HashMap(),
        true,
        false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    )
        .toParser(object : ResultBodyDataParser<VipInfoEntity>() {})
        .await()
    if (entity.freeMemberQualifications&&!entity.isBindingDevice) {
        FreeMemberGuideDialogFragment.show(activity.supportFragmentManager, true)
    }
}
