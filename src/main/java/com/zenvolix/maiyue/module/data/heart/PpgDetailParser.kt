/*
 * Parses the PPG detail response body into PPGDetail.
 */
package com.zenvolix.maiyue.module.data.heart

import com.zenvolix.maiyue.entity.PPGDetail
import com.zenvolix.maiyue.network.ResultBodyDataParser

class PpgDetailParser : ResultBodyDataParser<PPGDetail>()
