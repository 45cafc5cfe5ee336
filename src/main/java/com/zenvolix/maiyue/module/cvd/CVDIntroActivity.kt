package com.zenvolix.maiyue.module.cvd

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** Introduction to the cardiovascular disease risk assessment, shown before any result exists. */
class CVDIntroActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(getString(R.string.cvd))
}
