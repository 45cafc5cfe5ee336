/*
 * Shows a plain screen titled with the feedback string, and nothing else is bound to its layout
 * here.
 */
package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** Sends the user's feedback. */
class FeedbackActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(getString(R.string.feedback))
}
