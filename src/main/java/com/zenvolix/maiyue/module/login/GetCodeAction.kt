/*
 * Requests a verification code from the given endpoint with the given parameters. It turns
 * assembly off and adds the app credential and locale headers itself. Only after the reply parses
 * does execute start the countdown on the code button, disable that button and set
 * mIsObtainedCode. A failed request therefore leaves the button usable and the flag unchanged.
 */
package com.zenvolix.maiyue.module.login

import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.view.TimerTextView
import rxhttp.toParser

class GetCodeAction(
    private val api: String,
    private val paramMap: Map<String,Any>,
    private val fragment: LoginIntegrateFragment
) {

    suspend fun execute() {
        val http = postRequest(api, paramMap)
            .setAssemblyEnabled(false)
            .addHeader("appId", BuildConfig.APP_ID)
            .addHeader("appSecret", BuildConfig.APP_SECRET)
            .addHeader("country", HttpKit.currentCountry)
            .addHeader("deviceFlag", "e")
            .addHeader("lang", HttpKit.currentLanguage)
            .addHeader("version",HttpKit.appVersionName)
        http.toParser(GetCodeStringParser()).await()

        fragment.requireView().findViewById<TimerTextView>(R.id.tv_get_code).startTimer()
        fragment.requireView().findViewById<TimerTextView>(R.id.tv_get_code).isEnabled = false
        fragment.mIsObtainedCode = true

    }

}
