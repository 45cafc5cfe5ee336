/*
 * A ResultBodyParser fixed to String; the code request awaits it but never reads the value.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.network.ResultBodyParser

class GetCodeStringParser : ResultBodyParser<String>()
