/*
 * Declares a parser that fixes ResultBodyDataParser's type argument to CardActiveStatus for
 * card-status replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.CardActiveStatus
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceGetCardActiveStatusDataParser : ResultBodyDataParser<CardActiveStatus>()
