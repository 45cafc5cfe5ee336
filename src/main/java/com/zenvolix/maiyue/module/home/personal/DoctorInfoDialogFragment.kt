/*
 * Shows the bound doctor's name and avatar and closes after either button. The caller supplies the
 * info and the unbind action through the two setters. initialize reads vipInfo, so setVipInfo must
 * be called before the view is built; otherwise the name is blank and the default doctor icon is
 * shown.
 */
package com.zenvolix.maiyue.module.home.personal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.image.ImageKit

/**
 * The bound health manager (doctor); unbinding runs the cancel-binding block.
 */
class DoctorInfoDialogFragment : CommonDialogFragment() {

    private var vipInfo: VipInfoEntity? = null
    private var cancelBindingBlock: (() -> Unit)? = null

    fun setVipInfo(info: VipInfoEntity) { vipInfo = info }

    fun setCancelBindingBlock(block: () -> Unit) { cancelBindingBlock = block }

    override fun setViewLayout() = R.layout.dialog_fragment_doctor_info

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.doctorName).text = vipInfo?.doctorName
        // The default doctor icon is used both while the image loads and when the address is
        // missing or fails to load.
        ImageKit.loadOssUrl(ImageKit.with(this), vipInfo?.realDoctorAvatar).error(R.mipmap.ic_def_doctor)
            .placeholder(R.mipmap.ic_def_doctor).into(requireView().findViewById<ImageView>(R.id.doctorAvatar))
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.unbind).setOnClickListener {
            cancelBindingBlock?.invoke()
            dismiss()
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
