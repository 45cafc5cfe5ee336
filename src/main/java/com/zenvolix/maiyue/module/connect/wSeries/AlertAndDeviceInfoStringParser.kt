/*
 * Declares a ResultBodyDataParser subclass whose data type is String, adding nothing.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class AlertAndDeviceInfoStringParser : ResultBodyDataParser<String>()
