// Stand-in for the Google, Facebook and WeChat sign-in services (outside SDKs, not rebuilt here): no account is ever
// signed in, so every attempt answers null ('not signed in').
package signin

import android.app.Activity

object ThirdPartySignIn {
    const val GOOGLE = "google"
    const val FACEBOOK = "facebook"
    const val WECHAT = "wechat"

    /** Returns the signed-in account's token, or null when nobody is signed in. */
    @Suppress("UNUSED_PARAMETER")
    fun signIn(activity: Activity, provider: String): String? = null
}
