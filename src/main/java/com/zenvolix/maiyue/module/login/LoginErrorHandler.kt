/*
 * Works as a (Throwable) -> Unit handler and shows the throwable's getErrorMsg text as an error
 * toast.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.showErrorToast

object LoginErrorHandler : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        showErrorToast(th.getErrorMsg())
    }
}
