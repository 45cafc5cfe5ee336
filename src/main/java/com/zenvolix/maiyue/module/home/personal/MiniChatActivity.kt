/*
 * Shows a plain screen titled with the micro chat string; no chat content is bound to it here.
 */
package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** Chat with the health manager. */
class MiniChatActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() = setAppBarTitle(getString(R.string.micro_chat))
}
