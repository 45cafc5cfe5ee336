package com.zenvolix.maiyue.common

import android.os.Bundle
import android.view.Gravity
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

    /** Full width, 80 % of the screen's height, at the bottom; a tap outside does not close it. */
    protected fun layoutAsBottomPanel() {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.run {
            setLayout(GlobalVar.obtain().getScreenWidth(), (GlobalVar.obtain().getScreenHeight() * 0.8).toInt())
            setGravity(Gravity.BOTTOM)
        }
    }

    fun showProgressDialog(@StringRes message: Int) {
        (activity as? CommonActivity)?.showProgressDialog(message)
    }

    fun dismissProgressDialog() {
        (activity as? CommonActivity)?.dismissProgressDialog()
    }
}
