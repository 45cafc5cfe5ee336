package com.zenvolix.maiyue.module.login

import androidx.core.os.bundleOf

/**
 * The login screen opened in its e-mail and password state.
 */
class EmailLoginFragment : LoginIntegrateFragment() {
    init {
        arguments = bundleOf("operateAction" to EMAIL_LOGIN)
    }
}
