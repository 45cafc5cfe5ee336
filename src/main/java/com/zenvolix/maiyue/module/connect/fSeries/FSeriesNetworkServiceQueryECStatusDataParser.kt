/*
 * Declares a parser that fixes ResultBodyDataParser's type argument to CardECStatus for its
 * replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.CardECStatus
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceQueryECStatusDataParser : ResultBodyDataParser<CardECStatus>()
