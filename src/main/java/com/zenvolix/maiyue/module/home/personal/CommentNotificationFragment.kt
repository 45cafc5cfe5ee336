package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

/** Replies to the user's comments, opened from the notification centre. */
class CommentNotificationFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_plain

    override fun initialize() = setAppBarTitle(R.string.comment_notification)
}
