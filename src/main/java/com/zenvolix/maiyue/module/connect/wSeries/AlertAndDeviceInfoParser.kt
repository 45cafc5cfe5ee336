/*
 * Declares a ResultBodyDataParser subclass whose data type is DeviceInfoData, adding nothing.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.network.ResultBodyDataParser

class AlertAndDeviceInfoParser : ResultBodyDataParser<DeviceInfoData>()
