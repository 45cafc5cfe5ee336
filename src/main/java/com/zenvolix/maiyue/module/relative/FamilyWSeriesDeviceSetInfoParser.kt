/*
 * Parses the device lookup response into DeviceInfoData through ResultBodyDataParser.
 */
package com.zenvolix.maiyue.module.relative

import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FamilyWSeriesDeviceSetInfoParser : ResultBodyDataParser<DeviceInfoData>()
