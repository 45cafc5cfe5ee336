/*
 * Shows one day's steps, distance or sport duration, chosen by the "type" extra. showContent
 * passes type, with hasData as "arg1" and time as "arg2".
 */
package com.zenvolix.maiyue.module.data.sport

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

/** Steps ("type" 1), distance (2) or sport duration (3) from the day "arg2". */
class SportDataDetailActivity : PlainDataActivity(R.string.step_count) {
    override fun initialize() {
        super.initialize()
        // This runs after super.initialize(), and a missing or unknown type keeps the step count
        // setup.
        when (intent.getIntExtra("type", 1)) {
            2 -> setAppBarTitle(R.string.distance)
            3 -> setAppBarTitle(R.string.sport_duration)
        }
    }

    companion object {
        fun showContent(context: Context, type: Int, hasData: Boolean, time: Long) =
            open(context, SportDataDetailActivity::class.java, "type" to type, "arg1" to hasData, "arg2" to time)
    }
}
