package com.zenvolix.maiyue.module.home.sport

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.R

/** A workout of the chosen sport type ("arg1" code, "arg2" name) started on the watch. */
class TrainingActivity : CommonActivity() {

    companion object {
        fun startSport(context: Context, code: Int, name: String) = context.startActivity(
            Intent(context, TrainingActivity::class.java).putExtra("arg1", code).putExtra("arg2", name))
    }

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(intent.getStringExtra("arg2").orEmpty())
}
