/*
 * Shows one image, whose URL comes in the intent extra "arg1", full screen in a zoomable PhotoView
 * on a black background under a transparent app bar. A progress spinner is shown before the load
 * and hidden by the Glide listener whether the load succeeds or fails. Tapping the close button or
 * the photo view leaves the screen. Callers start the screen through showPhoto, which puts the URL
 * under the same key that ossUrl reads.
 */
package com.zenvolix.maiyue.common

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.github.chrisbanes.photoview.PhotoView
import com.jstudio.jkit.UIKit

class ShowPhotoActivity : CommonActivity() {

    /**
     * Read once on first use. A missing extra becomes an empty string, and that string is handed
     * to load unchanged.
     */
    private val ossUrl: String by lazy {
        intent.getStringExtra("arg1") ?: ""
    }

    override fun setViewLayout() = R.layout.activity_show_photo

    override fun initialize() {

        // The black window background and the transparent app bar make the image sit on black
        // right up to the top edge.
        window.setBackgroundDrawableResource(R.color.black)
        transparentStatusBar(false)
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        val appBarLeftButton = findViewById<ImageView>(R.id.appBarLeftButton)
        appBarLeftButton.setColorFilter(forColor(R.color.white))
        // The translucent circle behind the white back icon keeps it visible on light parts of the
        // image.
        appBarLeftButton.setBackgroundResource(R.drawable.shape_alpha_black_circle)

        val closeBtn = findViewById<ImageView>(R.id.appBarLeftButton)
        closeBtn.setColorFilter(forColor(R.color.white))

        // Made visible here and hidden in both Glide callbacks, so it disappears after any
        // finished request.
        UIKit.visible(findViewById<ProgressBar>(R.id.loadingProgressBar))

        findViewById<PhotoView>(R.id.completionPhoto).let { photo: PhotoView ->
            ImageKit.with(this).asBitmap()
                .addListener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        UIKit.invisible(findViewById<ProgressBar>(R.id.loadingProgressBar))
                        // Returning false lets Glide go on with its normal handling, such as
                        // setting any error drawable on the target.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        UIKit.invisible(findViewById<ProgressBar>(R.id.loadingProgressBar))
                        // Returning false lets Glide set the bitmap into the PhotoView target
                        // itself.
                        return false
                    }
                })
                .load(ossUrl).into(photo)
        }

    }

    override fun bindEvent() {
        val closeBtn = findViewById<ImageView>(R.id.appBarLeftButton)
        // Clicks on the back button and taps on the photo view all go through
        // onBackPressedSupport.
        closeBtn.setOnClickListener { onBackPressedSupport() }
        findViewById<PhotoView>(R.id.completionPhoto).setOnViewTapListener { _, _, _ -> onBackPressedSupport() }
        // Both a view tap and a photo tap close the screen, so a tap on the photo view leaves it.
        findViewById<PhotoView>(R.id.completionPhoto).setOnPhotoTapListener { _, _, _ -> onBackPressedSupport() }
    }

    companion object {
        /**
         * The string is put under "arg1", the key that ossUrl reads.
         */
        fun showPhoto(context: Context, ossUrl: String) {
            Intent(context, ShowPhotoActivity::class.java).apply {
                putExtra("arg1", ossUrl)
            }.run {
                context.startActivity(this)
            }
        }
    }

}
