/*
 * Binds ResultBodyDataParser to SingleSportRecordData, for parsing one sport record's detail
 * response.
 */
package com.zenvolix.maiyue.module.data.sport

import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.network.ResultBodyDataParser

class SingleSportRecordDataParser : ResultBodyDataParser<SingleSportRecordData>() {
}
