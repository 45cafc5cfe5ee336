package com.zenvolix.maiyue.module.login

import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.module.home.navigateToHome
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.showErrorToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import signin.ThirdPartySignIn

/**
 * Hosts LoginIntegrateFragment, starting in the state given by the "operateAction" extra (phone
 * code login when absent), and signs in with a phone code or through a third-party account.
 */
class LoginXtActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        if (findFragment(LoginIntegrateFragment::class.java) == null)
            loadRootFragment(R.id.fragmentContainer, LoginIntegrateFragment().apply {
                arguments = bundleOf("operateAction" to intent.getIntExtra("operateAction", LoginIntegrateFragment.PHONE_CODE))
            })
    }

    /**
     * Logs in, or registers an unknown number, with a phone and the code sent to it (type 2). The
     * reply is the user, who is signed in before the app routes on.
     */
    fun loginOrRegister(type: Int, email: String? = null, password: String? = null, phone: String? = null, captcha: String? = null) {
        rxLifeScope.execute({
            val body = hashMapOf<String, Any?>("loginType" to type, "email" to email, "password" to password, "phone" to phone, "captcha" to captcha)
            val user = postRequest("/user/login/login", body, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(LoginUserParser()).await()
            (CommonApp.obtain() as App).onSignIn(user)
            navigateToHome(this@LoginXtActivity)
            finish()
        }, { showErrorToast(it.getErrorMsg()) }, { showProgressDialog(R.string.doing_login) }, { dismissProgressDialog() })
    }

    fun loginByGoogle() = thirdPartyLogin(ThirdPartySignIn.GOOGLE)

    fun loginByFB() = thirdPartyLogin(ThirdPartySignIn.FACEBOOK)

    fun loginByWechat() = thirdPartyLogin(ThirdPartySignIn.WECHAT)

    private fun thirdPartyLogin(provider: String) {
        if (ThirdPartySignIn.signIn(this, provider) == null) showErrorToast(forString(R.string.not_signed_in))
    }
}
