/*
 * Sets or resets a password. It posts the phone, email, new password and verification code, turns
 * assembly off and adds the credential and locale headers directly. It then shows a toast chosen
 * by the fragment's current status and resumes the supplied continuation with true. Both happen
 * only after the reply parses, so a caller suspended on that continuation learns of success this
 * way.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.showIconToast
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import rxhttp.toParser

class ResetPasswordAction(
    private val phone: String,
    private val email: String,
    private val password: String,
    private val verifyCode: String,
    private val fragment: LoginIntegrateFragment,
    private val continuation: Continuation<Boolean>
){

    suspend fun execute(){
        val map = HashMap<String,String>()
        map["phone"] = phone
        map["email"] = email
        map["password"] = password
        map["verifyCode"] = verifyCode
        val http = postRequest("/user/login/resetPwd", map)
            .setAssemblyEnabled(false)
            .addHeader("appId", BuildConfig.APP_ID)
            .addHeader("appSecret", BuildConfig.APP_SECRET)
            .addHeader("country", HttpKit.currentCountry)
            .addHeader("deviceFlag", "e")
            .addHeader("lang", HttpKit.currentLanguage)
            .addHeader("version",HttpKit.appVersionName)
        http.toParser(ResetPasswordResultParser()).await()

        // The success toast depends on the flow the fragment is currently in
        when (fragment.mStatus) {
            LoginIntegrateFragment.PHONE_CONFIG_PW_2 -> {
                showIconToast(R.string.set_password_successfully, R.drawable.ic_done)
            }
            LoginIntegrateFragment.PHONE_FORGET_PW_2, LoginIntegrateFragment.EMAIL_FORGET_PW_2 -> {
                showIconToast(R.string.reset_account_pwd_success, R.drawable.ic_done)
            }
            // Any status not listed here shows no toast, but the continuation below is still
            // resumed.
            LoginIntegrateFragment.EMAIL_REGISTER_PW_2 -> {
                showIconToast(R.string.registration_success, R.drawable.ic_done)
            }
        }
        // If the request throws, execute leaves before this line, so this class never resumes the
        // continuation on failure.
        continuation.resume(true)
    }
}
