/*
 * Parser typed to String, so the config data stays raw JSON that callers decode themselves.
 */
package com.zenvolix.maiyue.module.relative

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FamilyWSeriesDeviceSetStringParser : ResultBodyDataParser<String>()
