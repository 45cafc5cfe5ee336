/*
 * Declares a parser that fixes ResultBodyDataParser's type argument to CardECLink for its replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.CardECLink
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceGetECLinkDataParser : ResultBodyDataParser<CardECLink>()
