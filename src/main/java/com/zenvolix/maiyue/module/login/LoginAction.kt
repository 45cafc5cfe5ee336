/*
 * Signs a user in by posting the login type, email, password and phone in one map. It parses the
 * reply into a User and passes it to the app's onSignIn. After a one-second pause it opens home
 * and finishes the host activity. A failed request throws before sign-in or navigation. Apart from
 * the endpoint and fields, it follows the same steps as the email register action.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.module.home.navigateToHome
import com.zenvolix.maiyue.network.postRequest
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class LoginAction(
    private val loginType: Int,
    private val email:String,
    private val password:String,
    private val phone:String,
    private val fragment: LoginIntegrateFragment,
    ) {

    suspend fun execute() {
        val map = HashMap<String,Any>()
        map["loginType"] = loginType
        map["email"] = email
        map["password"] = password
        map["phone"] = phone
        val http = postRequest("/user/login/login", map, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        val user = http.toParser(LoginUserParser()).await()

        (CommonApp.obtain() as App).onSignIn(user)

        delay(1000)
        navigateToHome(fragment.supportActivity)
        fragment.supportActivity.finish()
    }

}
