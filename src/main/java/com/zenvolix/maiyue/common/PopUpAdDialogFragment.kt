/*
 * A frameless dialog that shows an ad image. ad is set only through show. Tapping the image opens
 * the ad's link in ShowWebActivity when it has one, and it closes the dialog either way.
 */
package com.zenvolix.maiyue.common

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.AdInfo
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.module.h5.ShowWebActivity

/**
 * A pop-up ad: its picture opens the ad's link, the close button dismisses it.
 */
class PopUpAdDialogFragment : CommonDialogFragment() {

    /**
     * The ad is held in a field rather than in arguments. When it is null, the image loads with no
     * URL and a tap only dismisses.
     */
    private var ad: AdInfo? = null

    companion object {
        fun show(fm: FragmentManager, ad: AdInfo) = PopUpAdDialogFragment().also {
            it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            it.ad = ad
        }.show(fm, null)
    }

    override fun setViewLayout() = R.layout.dialog_fragment_pop_up_ad

    override fun initialize() {
        ImageKit.loadOssUrl(ImageKit.with(this), ad?.imgUrl).placeHolder().into(requireView().findViewById<ImageView>(R.id.adImage))
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.adImage).setOnClickListener {
            // A null or empty link opens nothing. The ad's title goes to the web page as its
            // title.
            ad?.link?.takeIf { it.isNotEmpty() }?.let { ShowWebActivity.loadUrl(requireContext(), it, ad?.title) }
            dismiss()
        }
        requireView().findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }
}
