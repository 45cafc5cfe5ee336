package com.zenvolix.maiyue.module.report

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.h5.ShowWebActivity

/** The health report page of one member (uid). */
class HealthReportActivity : ShowWebActivity() {

    companion object {
        fun loadReport(context: Context, uid: String) = open(context, HealthReportActivity::class.java,
            pageUrl("report", "familyUserId" to uid), context.getString(R.string.report_analyse))
    }
}
