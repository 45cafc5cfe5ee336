package com.zenvolix.maiyue.module.settings

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** The app's settings ("arg1" false), or the sport target settings ("arg1" true). */
class SettingsActivity : CommonActivity() {

    companion object {
        fun openDefaultSettings(context: Context) = context.startActivity(Intent(context, SettingsActivity::class.java))

        /** [fromGuidance] tells whether the target is set while first guiding the user ("arg2"). */
        fun openTargetSettings(context: Context, fromGuidance: Boolean) = context.startActivity(
            Intent(context, SettingsActivity::class.java).putExtra("arg1", true).putExtra("arg2", fromGuidance))
    }

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() =
        setAppBarTitle(getString(if (intent.getBooleanExtra("arg1", false)) R.string.target_setting else R.string.setting))
}
