/*
 * Parses a result body's data object into one HeartEcgStatistic.
 */
package com.zenvolix.maiyue.module.data.heart

import com.zenvolix.maiyue.entity.HeartEcgStatistic
import com.zenvolix.maiyue.network.ResultBodyDataParser

class EcgStatisticParser : ResultBodyDataParser<HeartEcgStatistic>()
