package com.zenvolix.maiyue.module.login

import android.app.Activity

/**
 * Stand-in for the Google, Facebook and WeChat sign-in services, which are not rebuilt here: no
 * account is ever signed in, so every attempt answers null ("not signed in").
 */
object ThirdPartySignIn {
    const val GOOGLE = "google"
    const val FACEBOOK = "facebook"
    const val WECHAT = "wechat"

    /** Returns the signed-in account's token, or null when nobody is signed in. */
    @Suppress("UNUSED_PARAMETER")
    fun signIn(activity: Activity, provider: String): String? = null
}
