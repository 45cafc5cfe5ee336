package com.zenvolix.maiyue.module.relative

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** Adding a family member through the IMEI of the member's watch. */
class BindRelativeActivity : CommonActivity() {
    companion object {
        fun bindRelativeViaIMEI(activity: Activity) = activity.startActivity(Intent(activity, BindRelativeActivity::class.java))
    }

    override fun setViewLayout(): Int = R.layout.activity_bind_relative

    override fun initialize() = setAppBarTitle(R.string.bind_relative)

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }
}
