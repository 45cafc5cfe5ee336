/*
 * Parses a result body's array into a list of HeartEcgRecord entries.
 */
package com.zenvolix.maiyue.module.data.heart

import com.zenvolix.maiyue.entity.HeartEcgRecordWrapper
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class EcgPreListParser : ResultBodyArrayParser<HeartEcgRecordWrapper.HeartEcgRecord>()
