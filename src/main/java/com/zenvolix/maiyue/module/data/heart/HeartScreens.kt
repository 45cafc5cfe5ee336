/*
 * Declares the heart data screens on PlainDataActivity, each with its title resource. Some
 * override content() to build their text from intent extras. Companion functions launch them
 * through open, either with hasData and time or with named extras.
 */
package com.zenvolix.maiyue.module.data.heart

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity
import com.zenvolix.maiyue.tools.forString

/** The ECG records of one result type ("arg1", a HeartGradeEnum name; empty for all). */
class HeartEcgDataRecordListActivity : PlainDataActivity(R.string.ecg_record_list) {
    /**
     * A missing or empty "arg1" shows the all-data text, and any other type shows as passed.
     */
    override fun content(): CharSequence = intent.getStringExtra("arg1").orEmpty().ifEmpty { forString(R.string.all_data) }

    companion object {
        /**
         * Pass an empty type for the list of all records.
         */
        fun showListByType(context: Context, type: String) =
            open(context, HeartEcgDataRecordListActivity::class.java, "arg1" to type)
    }
}

class HeartHrvDataActivity : PlainDataActivity(R.string.hrv) {
    companion object {
        fun showContext(context: Context, hasData: Boolean, time: Long) =
            open(context, HeartHrvDataActivity::class.java, hasData, time)
    }
}

class HeartRateDataActivity : PlainDataActivity(R.string.heart_rate_hb) {
    companion object {
        fun showContent(context: Context, hasData: Boolean, time: Long) =
            open(context, HeartRateDataActivity::class.java, hasData, time)
    }
}

/**
 * Both ECG measure screens pass the same title resource.
 */
class HeartEcgMeasureActivity : PlainDataActivity(R.string.ecg_measure)

class HeartEcgMeasureASeriesActivity : PlainDataActivity(R.string.ecg_measure)

class GuideBindEcgDeviceActivity : PlainDataActivity(R.string.guide_bind_ecg_device)

/** The whole ECG of one record ("arg2" its duid) under its result text ("arg1"). */
class HeartEcgCompleteImageActivity : PlainDataActivity(R.string.electrocardiogram) {
    /**
     * Only "arg1" is shown; "arg2" is not read here.
     */
    override fun content(): CharSequence = intent.getStringExtra("arg1").orEmpty()

    companion object {
        fun showCompleteImage(context: Context, result: String, duid: String) =
            open(context, HeartEcgCompleteImageActivity::class.java, "arg1" to result, "arg2" to duid)
    }
}
