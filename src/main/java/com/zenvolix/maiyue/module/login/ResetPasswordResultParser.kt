/*
 * A ResultBodyParser typed to Any; the reset only awaits it and never reads the value.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.network.ResultBodyParser

class ResetPasswordResultParser: ResultBodyParser<Any>()
