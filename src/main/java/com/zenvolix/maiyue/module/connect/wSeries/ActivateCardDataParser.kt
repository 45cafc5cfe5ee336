/*
 * Declares a ResultBodyDataParser subclass typed to Any, adding no members.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.network.ResultBodyDataParser

class ActivateCardDataParser : ResultBodyDataParser<Any>()
