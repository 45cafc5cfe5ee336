/*
 * Declares a white-list query parser that fixes ResultBodyArrayParser's element type to
 * FSeriesWhiteListContact, for list-shaped replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class FSeriesNetworkServiceQueryAllWhiteListContactListParser : ResultBodyArrayParser<FSeriesWhiteListContact>()
