/*
 * Declares a parser that fixes ResultBodyDataParser's type argument to DeviceInfoData for
 * device-info replies.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceGetAlertAndDeviceInfoDeviceInfoParser : ResultBodyDataParser<DeviceInfoData>()
