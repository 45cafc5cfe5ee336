/*
 * Parses the config query's result body as a raw JSON string for later mapping.
 */
package com.zenvolix.maiyue.module.relative

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FamilyJiAiDeviceSettingParser : ResultBodyDataParser<String>()
