/*
 * Shows a plain screen titled with the health document string, and viewMyDocument starts it with
 * no extras.
 */
package com.zenvolix.maiyue.module.home.health

import android.content.Context
import android.content.Intent
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity

/** The signed-in user's health document. */
class HealthDocumentActivity : CommonActivity() {

    companion object {
        fun viewMyDocument(context: Context) = context.startActivity(Intent(context, HealthDocumentActivity::class.java))
    }

    override fun setViewLayout() = R.layout.activity_plain

    /**
     * Only sets the title; no further content is bound to the plain layout here.
     */
    override fun initialize() = setAppBarTitle(getString(R.string.health_document))
}
