/*
 * Declares a ResultBodyDataParser subclass typed to Boolean, with no members.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class SetSleepTimeRangeParser: ResultBodyDataParser<Boolean>()
