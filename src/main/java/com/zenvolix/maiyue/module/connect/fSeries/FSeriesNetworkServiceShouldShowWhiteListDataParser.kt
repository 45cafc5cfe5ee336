/*
 * Declares a white-list visibility parser whose ResultBodyDataParser data type is String.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceShouldShowWhiteListDataParser : ResultBodyDataParser<String>()
