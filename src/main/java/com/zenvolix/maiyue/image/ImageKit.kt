package com.zenvolix.maiyue.image

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R

/** A Glide request of the app, with its own placeholder option. */
class GlideRequest<T>(glide: Glide, manager: RequestManager, transcodeClass: Class<T>, context: Context) :
        RequestBuilder<T>(glide, manager, transcodeClass, context) {

    /** Shows the app's placeholder image while loading and when the image can't be had. */
    fun placeHolder(): GlideRequest<T> = apply {
        placeholder(R.drawable.img_placeholder)
        error(R.drawable.img_placeholder)
    }
}

object ImageKit {
    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    /**
     * Loads an image from the file store: a full URL as it is, a stored key from the backend's
     * address.
     */
    fun loadOssUrl(manager: RequestManager, url: String?): GlideRequest<Drawable> {
        val context = BaseApplication.getContext()
        val full = when {
            url.isNullOrEmpty() -> null
            url.startsWith("http://") || url.startsWith("https://") -> url
            else -> BuildConfig.BASE_URL.trimEnd('/') + "/" + url.trimStart('/')
        }
        return GlideRequest(Glide.get(context), manager, Drawable::class.java, context).also { it.load(full) }
    }

    @JvmName("loadOssUrlOf")
    fun RequestManager.loadOssUrl(url: String?) = loadOssUrl(this, url)
}
