/*
 * A ResultBodyDataParser fixed to User, with no added behavior.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.network.ResultBodyDataParser

class EmailRegisterAndLoginUserParser: ResultBodyDataParser<User>()
