/*
 * A frameless dialog that shows a title and an explanation taken from its arguments "arg1" and
 * "arg2", closed by the confirm button. showContent creates it with those arguments and shows it.
 */
package com.zenvolix.maiyue.common

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.maiyue.R

/**
 * Explains a term: its title and the explanation, closed by the confirm button.
 */
class ExplainDialogFragment : CommonDialogFragment() {

    override fun setViewLayout() = R.layout.dialog_fragment_explain

    override fun initialize() {
        // When an argument is missing, getString yields null and the text view shows nothing.
        requireView().findViewById<TextView>(R.id.explainTitle).text = arguments?.getString("arg1")
        requireView().findViewById<TextView>(R.id.explainContent).text = arguments?.getString("arg2")
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.confirm).setOnClickListener { dismiss() }
    }

    companion object {
        fun showContent(fragmentManager: FragmentManager, title: String, content: String) {
            ExplainDialogFragment().apply {
                // The style is set before show so that it applies when the dialog is created.
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                arguments = bundleOf("arg1" to title, "arg2" to content)
            }.show(fragmentManager, null)
        }
    }
}
