/*
 * Declares a ResultBodyDataParser whose data type is String for alert replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceGetAlertAndDeviceInfoStringParser : ResultBodyDataParser<String>()
