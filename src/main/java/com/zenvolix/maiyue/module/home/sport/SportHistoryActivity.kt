package com.zenvolix.maiyue.module.home.sport

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** All exercise records, opened from the sport hub's "more" link. */
class SportHistoryActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(getString(R.string.sport_history))
}
