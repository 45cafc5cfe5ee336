/*
 * Declares a ResultBodyParser subclass typed to Any, with no members of its own.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.network.ResultBodyParser

class DeleteWhiteListContactParser : ResultBodyParser<Any>()
