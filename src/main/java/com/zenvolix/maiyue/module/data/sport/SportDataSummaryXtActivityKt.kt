package com.zenvolix.maiyue.module.data.sport

import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.jstudio.jkit.toPatternString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/**
 * The selected member's sport records of this week, newest first; null when no member is selected.
 */
suspend fun CoroutineScope.getWeeklySportRecord(): Deferred<List<SingleSportRecordData>>? {
    val uid = UserConfigMMKV.selectedFamilyId ?: return null
    return getRequest(
        "/sport/data/sport/single/week",
        hashMapOf("uid" to uid, "date" to System.currentTimeMillis().toPatternString("yyyy-MM-dd")),
        true,
        false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    ).toParser(object : ResultBodyArrayParser<SingleSportRecordData>() {}).async(this)
}
