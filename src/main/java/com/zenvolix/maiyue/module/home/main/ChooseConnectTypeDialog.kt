package com.zenvolix.maiyue.module.home.main

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment

/**
 * Asks how to connect a first device: a Huawei watch, one's own device by QR code, or a family
 * member's device. Each choice runs its block, then the dialog closes.
 */
class ChooseConnectTypeDialog : CommonDialogFragment() {

    private val blocks = HashMap<Int, () -> Unit>()

    fun setOnBindHuaweiBlock(block: () -> Unit) { blocks[R.id.bindHuawei] = block }

    fun setOnBindMySelfBlock(block: () -> Unit) { blocks[R.id.bindMySelf] = block }

    fun setOnBindFamilyBlock(block: () -> Unit) { blocks[R.id.bindFamily] = block }

    override fun setViewLayout() = R.layout.dialog_fragment_choose_connect_type

    override fun bindEvent() {
        intArrayOf(R.id.bindHuawei, R.id.bindMySelf, R.id.bindFamily, R.id.cancel).forEach { id ->
            requireView().findViewById<View>(id).setOnClickListener {
                blocks[id]?.invoke()
                dismiss()
            }
        }
    }
}
