/*
 * Declares a fall-reminder toggle parser that fixes ResultBodyDataParser's type argument to
 * Boolean.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class FSeriesNetworkServiceToggleFallReminderDataParser : ResultBodyDataParser<Boolean>()
