package com.zenvolix.maiyue.module.data.bs

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.toPatternString

class InputBloodSugarActivity : PlainDataActivity(R.string.record_blood_sugar)

/**
 * "arg1" is the period (0 all, 1 fasting, 2 postprandial, 3 before meal, 4 random), "arg2" the
 * record time.
 */
class BloodSugarDataActivity : PlainDataActivity(R.string.blood_sugar_management) {
    override fun content(): CharSequence {
        val period = when (intent.getIntExtra("arg1", 0)) {
            1 -> R.string.fasting
            2 -> R.string.postprandial
            3 -> R.string.before_meal
            4 -> R.string.random
            else -> R.string.all_data
        }
        return "${forString(period)} ${intent.getLongExtra("arg2", 0).toPatternString("yyyy-MM-dd")}"
    }
}

/** "arg1" is the time of the latest HbA1c record. */
class GHbDataActivity : PlainDataActivity(R.string.ghb_data) {
    override fun content(): CharSequence = intent.getLongExtra("arg1", 0).toPatternString("yyyy-MM-dd")
}

/** Uric acid history, or blood ketone history when "arg1" is "UC". */
class UcOrUaHistoryActivity : PlainDataActivity(R.string.ua_history) {
    override fun initialize() {
        super.initialize()
        if (intent.getStringExtra("arg1") == "UC") setAppBarTitle(R.string.uc_history)
    }

    override fun content(): CharSequence = ""

    companion object {
        fun showUAHistory(context: Context) = open(context, UcOrUaHistoryActivity::class.java, "arg1" to "UA")
        fun showUCHistory(context: Context) = open(context, UcOrUaHistoryActivity::class.java, "arg1" to "UC")
    }
}

class BindGlucometerActivity : PlainDataActivity(R.string.bind_glucometer) {
    companion object {
        fun show(context: Context) = open(context, BindGlucometerActivity::class.java)
    }
}

/** The bound glucometer: its IMEI ("arg1") and the time it was bound or last updated ("arg2"). */
class GlucometerInfoActivity : PlainDataActivity(R.string.binded_glucometer) {
    override fun content(): CharSequence =
        "IMEI ${intent.getStringExtra("arg1")}\n${intent.getLongExtra("arg2", 0).toPatternString("yyyy-MM-dd HH:mm")}"

    companion object {
        fun show(context: Context, imei: String, updateTime: Long) =
            open(context, GlucometerInfoActivity::class.java, "arg1" to imei, "arg2" to updateTime)
    }
}
