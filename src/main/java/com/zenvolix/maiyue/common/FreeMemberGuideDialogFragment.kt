package com.zenvolix.maiyue.common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.maiyue.R

/**
 * Tells a user who qualifies for the free membership gift how to claim it. Whether the user
 * qualifies is the server's answer (see showFreeMemberDialog); this dialog grants nothing.
 */
class FreeMemberGuideDialogFragment : DialogFragment() {
    companion object {
        fun show(fm: FragmentManager, cancelable: Boolean) {
            FreeMemberGuideDialogFragment().apply { arguments = bundleOf("arg1" to cancelable) }.show(fm, null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = arguments?.getBoolean("arg1") ?: true
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.free_member_gift)
            .setMessage(R.string.free_member_gift_guide)
            .setPositiveButton(R.string.ok, null)
            .create()
    }
}
