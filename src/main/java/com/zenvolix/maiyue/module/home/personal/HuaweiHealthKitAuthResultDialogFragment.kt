/*
 * Offers a retry of the Huawei Health Kit authorisation. show stores the authorisation address as
 * the "arg1" argument and displays the dialog without a frame. Confirm reopens that address in the
 * web screen and then closes the dialog.
 */
package com.zenvolix.maiyue.module.home.personal

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.module.h5.ShowWebActivity

/**
 * Tells that the Huawei Health Kit authorisation is not complete; retry reopens its page ("arg1").
 */
class HuaweiHealthKitAuthResultDialogFragment : CommonDialogFragment() {

    companion object {
        fun show(fm: FragmentManager, url: String) = HuaweiHealthKitAuthResultDialogFragment().apply {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            // Kept in the arguments bundle rather than in a field, so the address survives the
            // fragment being recreated.
            arguments = bundleOf("arg1" to url)
        }.show(fm, null)
    }

    override fun setViewLayout() = R.layout.dialog_fragment_huawei_auth_result

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.confirm).setOnClickListener {
            // A missing argument becomes an empty address.
            ShowWebActivity.showHuaweiAuthorization(requireContext(), requireArguments().getString("arg1").orEmpty())
            dismiss()
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
