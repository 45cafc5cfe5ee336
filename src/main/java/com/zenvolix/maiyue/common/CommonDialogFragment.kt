package com.zenvolix.maiyue.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import me.yokeyword.fragmentation.SupportDialogFragment

/**
 * Base of the app's dialogs: inflates setViewLayout, then runs initialize, bindEvent and doExtra
 * once the view exists. Progress dialogs are the host activity's.
 */
abstract class CommonDialogFragment : SupportDialogFragment() {
    abstract fun setViewLayout(): Int
    open fun initialize() {}
    open fun bindEvent() {}
    open fun doExtra() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(setViewLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        bindEvent()
        doExtra()
    }

    fun showProgressDialog(@StringRes message: Int) {
        (activity as? CommonActivity)?.showProgressDialog(message)
    }

    fun dismissProgressDialog() {
        (activity as? CommonActivity)?.dismissProgressDialog()
    }
}
