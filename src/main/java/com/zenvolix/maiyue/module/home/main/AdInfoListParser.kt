/*
 * Parses a result body's array into AdInfo items, all logic inherited.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.AdInfo
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class AdInfoListParser : ResultBodyArrayParser<AdInfo>()
