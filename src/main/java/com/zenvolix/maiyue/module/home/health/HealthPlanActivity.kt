package com.zenvolix.maiyue.module.home.health

import android.content.Context
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.h5.ShowWebActivity

/** The health (sport) plan page of one member (uid). */
class HealthPlanActivity : ShowWebActivity() {

    companion object {
        fun showPlanByUid(context: Context, uid: String) = open(context, HealthPlanActivity::class.java,
            pageUrl("plan", "familyUserId" to uid), context.getString(R.string.health_plan))
    }
}
