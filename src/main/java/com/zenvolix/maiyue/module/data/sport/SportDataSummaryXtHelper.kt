package com.zenvolix.maiyue.module.data.sport

import com.zenvolix.maiyue.module.data.getCached
import com.zenvolix.maiyue.module.data.familyParams
import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.jstudio.jkit.toPatternString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.async
import rxhttp.toParser

/**
 * The selected member's sport records of this week, newest first; null when no member is selected.
 */
suspend fun CoroutineScope.getWeeklySportRecord(): Deferred<List<SingleSportRecordData>>? =
    familyParams("date" to System.currentTimeMillis().toPatternString("yyyy-MM-dd"))?.let {
        getCached("/sport/data/sport/single/week", it).toParser(object : ResultBodyArrayParser<SingleSportRecordData>() {}).async(this)
    }
