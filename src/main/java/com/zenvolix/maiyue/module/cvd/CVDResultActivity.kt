/*
 * Shows the cardiovascular risk result screen: showResult starts it with no extras, and it sets
 * only the title on the plain layout.
 */
package com.zenvolix.maiyue.module.cvd

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** The cardiovascular disease risk result of the selected member. */
class CVDResultActivity : CommonActivity() {

    companion object {
        fun showResult(context: Context) = context.startActivity(Intent(context, CVDResultActivity::class.java))
    }

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(getString(R.string.cvd_result))
}
