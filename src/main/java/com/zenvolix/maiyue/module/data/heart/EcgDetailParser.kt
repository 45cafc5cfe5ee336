/*
 * Parses a result body's data object into one Ecg record.
 */
package com.zenvolix.maiyue.module.data.heart

import com.zenvolix.maiyue.entity.Ecg
import com.zenvolix.maiyue.network.ResultBodyDataParser

class EcgDetailParser : ResultBodyDataParser<Ecg>()
