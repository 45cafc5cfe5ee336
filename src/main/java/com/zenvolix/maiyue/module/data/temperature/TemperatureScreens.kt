/*
 * Declares the temperature entry and diagram screens on PlainDataActivity.
 */
package com.zenvolix.maiyue.module.data.temperature

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

class InputTemperatureActivity : PlainDataActivity(R.string.record_temperature)

class TemperatureDataDiagramActivity : PlainDataActivity(R.string.temperature) {
    companion object {
        /**
         * Only the time goes in, as "arg2"; no hasData extra is put.
         */
        fun showContent(context: Context, time: Long) =
            open(context, TemperatureDataDiagramActivity::class.java, "arg2" to time)
    }
}
