/*
 * Parses the device lookup's result body into a DeviceInfoData object.
 */
package com.zenvolix.maiyue.module.relative

import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.network.ResultBodyDataParser

class FamilyJiAiDeviceInfoParser : ResultBodyDataParser<DeviceInfoData>()
