package com.zenvolix.maiyue.module.home.personal

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment

/**
 * Asks how to get a health manager: scan a doctor's code, or be given the default one.
 */
class ChooseBindingMgrTypeDialog : CommonDialogFragment() {

    private val blocks = HashMap<Int, () -> Unit>()

    fun setScanBlock(block: () -> Unit) { blocks[R.id.scan] = block }

    fun setDefMgrBlock(block: () -> Unit) { blocks[R.id.defMgr] = block }

    override fun setViewLayout() = R.layout.dialog_fragment_choose_binding_mgr

    override fun bindEvent() {
        intArrayOf(R.id.scan, R.id.defMgr, R.id.cancel).forEach { id ->
            requireView().findViewById<View>(id).setOnClickListener {
                blocks[id]?.invoke()
                dismiss()
            }
        }
    }
}
