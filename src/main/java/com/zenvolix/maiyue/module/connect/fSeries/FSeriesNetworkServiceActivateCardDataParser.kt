/*
 * Declares an activate-card parser that fixes ResultBodyDataParser's type argument to Any.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceActivateCardDataParser : ResultBodyDataParser<Any>()
