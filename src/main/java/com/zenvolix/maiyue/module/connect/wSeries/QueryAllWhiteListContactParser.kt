/*
 * Declares a ResultBodyArrayParser subclass whose element type is FSeriesWhiteListContact, adding
 * no members of its own.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class QueryAllWhiteListContactParser : ResultBodyArrayParser<FSeriesWhiteListContact>()
