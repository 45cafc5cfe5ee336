/*
 * Hosts the Huawei health-kit authorization screen: show() passes the authorization flag as the
 * "arg1" extra, and initialize() loads HuaweiHealthKitAuthFragment, which reads that flag and
 * fills authUrl.
 */
package com.zenvolix.maiyue.module.home.personal

import android.content.Context
import android.content.Intent

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

class HuaweiHealthKitAuthActivity : CommonActivity() {

    val beAuthorized: Boolean by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    /**
     * Stays empty until the fragment fetches an authorization URL; the fragment later hands it to
     * its result dialog.
     */
    var authUrl: String = ""

    companion object {

        fun show(context: Context, beAuthorized: Boolean) {
            val intent = Intent(context, HuaweiHealthKitAuthActivity::class.java).apply {
                putExtra("arg1", beAuthorized)
            }
            context.startActivity(intent)
        }
        
    }

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, HuaweiHealthKitAuthFragment())
    }

    override fun setViewLayout() = R.layout.activity_fragment_container
}
