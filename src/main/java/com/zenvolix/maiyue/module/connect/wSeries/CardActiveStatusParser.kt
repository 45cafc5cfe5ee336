/*
 * Declares a ResultBodyDataParser subclass whose data type is CardActiveStatus, adding nothing.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.entity.CardActiveStatus
import com.zenvolix.maiyue.network.ResultBodyDataParser

class CardActiveStatusParser : ResultBodyDataParser<CardActiveStatus>()
