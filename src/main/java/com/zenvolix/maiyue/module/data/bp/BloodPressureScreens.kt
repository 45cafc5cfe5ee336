/*
 * Declares the blood pressure entry and data screens on PlainDataActivity; only the data screen
 * has a launcher.
 */
package com.zenvolix.maiyue.module.data.bp

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

class InputBloodPressureActivity : PlainDataActivity(R.string.record_blood_pressure)

class BloodPressureDataActivity : PlainDataActivity(R.string.blood_pressure) {
    companion object {
        /**
         * Forwards hasData and time unchanged to open.
         */
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, BloodPressureDataActivity::class.java, hasData, time)
    }
}
