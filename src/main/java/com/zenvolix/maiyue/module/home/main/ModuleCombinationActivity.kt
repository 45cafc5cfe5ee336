package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/**
 * Editing of the home tab's data cards, opened from the edit-modules button.
 */
class ModuleCombinationActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_plain

    override fun initialize() {
        setAppBarTitle(getString(R.string.edit_module))
    }
}
