/*
 * Declares a locate-frequency parser that fixes ResultBodyDataParser's type argument to Boolean.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceSetLocateFrequencyDataParser : ResultBodyDataParser<Boolean>()
