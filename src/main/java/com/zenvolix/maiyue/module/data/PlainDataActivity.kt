package com.zenvolix.maiyue.module.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.toPatternString

/**
 * The plain form of the data screens the hubs only open: the app bar with the screen's title and
 * what the caller hands over: by default the day of the record it opens at ("arg2"), or a no-data
 * note when "arg1" says there is none.
 */
abstract class PlainDataActivity(@StringRes private val titleRes: Int) : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain_data

    override fun initialize() {
        setAppBarTitle(titleRes)
        findViewById<TextView>(R.id.plainContent).text = content()
    }

    override fun doExtra() {}

    protected open fun content(): CharSequence = when {
        !intent.getBooleanExtra("arg1", true) -> forString(R.string.no_data_yet)
        intent.hasExtra("arg2") -> intent.getLongExtra("arg2", 0).toPatternString("yyyy-MM-dd")
        else -> ""
    }

    companion object {
        fun open(context: Context, cls: Class<out Activity>, vararg extras: Pair<String, Any?>) {
            context.startActivity(Intent(context, cls).putExtras(bundleOf(*extras)))
        }

        /** Opens a screen with the usual (hasData, time) pair as "arg1" and "arg2". */
        fun open(context: Context, cls: Class<out Activity>, hasData: Boolean, time: Long) =
            open(context, cls, "arg1" to hasData, "arg2" to time)
    }
}
