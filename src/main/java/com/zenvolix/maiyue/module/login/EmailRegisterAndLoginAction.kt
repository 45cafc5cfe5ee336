/*
 * Registers and signs in by email in one request. It posts the email, password, verification code
 * and a fixed login type, parses the reply into a User and passes it to the app's onSignIn. After
 * a one-second pause it opens home and finishes the host activity. If the request fails, execute
 * throws before any sign-in step runs.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.module.home.navigateToHome
import com.zenvolix.maiyue.network.postRequest
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class EmailRegisterAndLoginAction(
    private val emailAddress: String,
    private val password: String,
    private val verifyCode: String,
    private val fragment: LoginIntegrateFragment
) {

    suspend fun execute() {
        val map = HashMap<String,Any>()
        map["email"] = emailAddress
        map["password"] = password
        map["verifyCode"] = verifyCode
        map["loginType"] = 7
        val http = postRequest("user/login/register", map, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        val user = http.toParser(EmailRegisterAndLoginUserParser()).await()

        (CommonApp.obtain() as App).onSignIn(user)

        // Cancelling during this pause skips navigation, but the sign-in above has already
        // happened.
        delay(1000)
        navigateToHome(fragment.supportActivity)
        fragment.supportActivity.finish()

    }
}
