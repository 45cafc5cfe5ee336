/*
 * A frameless dialog that previews a title and text and opens the system chooser with a plain-text
 * send intent when share is tapped. All values come from the arguments that showShare sets, and
 * requireArguments throws if the dialog was created without them.
 */
package com.zenvolix.maiyue.common

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.maiyue.R

/**
 * Shares a title, a text and a link ("arg1"-"arg3") through the apps the system offers.
 */
class SharePanelDialogFragment : CommonDialogFragment() {

    companion object {
        fun showShare(fm: FragmentManager, title: String, content: String, url: String) = SharePanelDialogFragment().apply {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            arguments = bundleOf("arg1" to title, "arg2" to content, "arg3" to url)
        }.show(fm, null)
    }

    override fun setViewLayout() = R.layout.dialog_fragment_share_panel

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.shareTitle).text = requireArguments().getString("arg1")
        requireView().findViewById<TextView>(R.id.shareContent).text = requireArguments().getString("arg2")
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.share).setOnClickListener {
            val args = requireArguments()
            // The text sent is the content and the link on two lines: content "Read this" with url
            // "u" gives "Read this\nu". The title is both the subject and the chooser's title.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, args.getString("arg1"))
                .putExtra(Intent.EXTRA_TEXT, "${args.getString("arg2")}\n${args.getString("arg3")}"), args.getString("arg1")))
            // The dialog closes right after the chooser starts, and the sharing goes on in the
            // chosen app.
            dismiss()
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
