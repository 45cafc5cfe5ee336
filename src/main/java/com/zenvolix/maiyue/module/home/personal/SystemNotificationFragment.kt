package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

/** The system notifications, opened from the notification centre. */
class SystemNotificationFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_plain

    override fun initialize() = setAppBarTitle(R.string.system_notification)
}
