/*
 * Declares a find-device parser that fixes ResultBodyParser's type argument to Any.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import com.zenvolix.maiyue.network.ResultBodyParser

class FSeriesNetworkServiceFindDeviceResultParser : ResultBodyParser<Any>()
