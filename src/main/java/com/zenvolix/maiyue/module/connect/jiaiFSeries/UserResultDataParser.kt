/*
 * Parses a response body's data into a User for family lookups.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.network.ResultBodyDataParser

class UserResultDataParser : ResultBodyDataParser<User>()
