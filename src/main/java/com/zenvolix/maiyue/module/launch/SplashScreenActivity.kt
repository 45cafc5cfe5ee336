package com.zenvolix.maiyue.module.launch

import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.module.home.navigateToHome

/**
 * The launcher: routes by the stored user to login, personal info or home, then leaves.
 */
class SplashScreenActivity : CommonActivity() {

    companion object {
        /** The preview build shows a reduced app: home and personal tabs only, no articles or VIP card. */
        @JvmStatic
        fun isPreviewingVersion(): Boolean = BuildConfig.PREVIEW_VERSION
    }

    override fun setViewLayout() = R.layout.activity_splash

    override fun doExtra() {
        navigateToHome(this)
        finish()
    }
}
