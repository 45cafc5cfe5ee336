package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** Hosts the notification centre list and the screens it opens. */
class NotificationCenterActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        if (findFragment(NotificationCenterFragment::class.java) == null)
            loadRootFragment(R.id.fragmentContainer, NotificationCenterFragment())
    }
}
