/*
 * Declares six sleep data screens on PlainDataActivity. Each passes its own title resource and has
 * a showContent that forwards hasData and time to open along with its own class, so a caller opens
 * any of them the same way.
 */
package com.zenvolix.maiyue.module.data.sleep

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

/**
 * Each showContent hands its own class to open, so copying one to a new screen means changing that
 * class literal.
 */
class SleepActivityGestureActivity : PlainDataActivity(R.string.sleep_gesture) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepActivityGestureActivity::class.java, hasData, time)
    }
}

class SleepDurationDataActivity : PlainDataActivity(R.string.sleep_duration) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepDurationDataActivity::class.java, hasData, time)
    }
}

/**
 * The same pattern applies here: hasData and time go to open unchanged.
 */
class SleepApneaDataActivity : PlainDataActivity(R.string.sleep_apnea) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepApneaDataActivity::class.java, hasData, time)
    }
}

class SleepHypoxiaDataActivity : PlainDataActivity(R.string.sleep_hypoxia) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepHypoxiaDataActivity::class.java, hasData, time)
    }
}

class SleepRespiratoryRateDataActivity : PlainDataActivity(R.string.sleep_respiratory) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepRespiratoryRateDataActivity::class.java, hasData, time)
    }
}

class SleepCardiacLoadActivity : PlainDataActivity(R.string.cardiac_load) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, SleepCardiacLoadActivity::class.java, hasData, time)
    }
}
