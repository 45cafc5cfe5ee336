/*
 * Binds ResultBodyDataParser to User for doExtra's family basic-info request.
 */
package com.zenvolix.maiyue.module.data.sport

import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.network.ResultBodyDataParser

class UserResultParser : ResultBodyDataParser<User>()
