/*
 * Declares a ResultBodyParser subclass typed to Any; connectDevice passes it to toParser.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.network.ResultBodyParser

class ConnectDeviceMatchParser : ResultBodyParser<Any>()
