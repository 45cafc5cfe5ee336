/*
 * Both auto overloads pass the person's avatar URL to load. Glide fetches it into this view, and
 * the default image stands in while it loads and on error.
 */
package com.zenvolix.maiyue.view

import android.content.Context
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.entity.User

/**
 * A person's picture; the default avatar shows while it loads or when there is none.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ShapeableImageView(context, attrs) {

    fun auto(user: User) = load(user.avatar)

    fun auto(relative: Relative) = load(relative.avatar)

    private fun load(url: String?) {
        // A null or empty URL sets the default image directly, without Glide.
        if (url.isNullOrEmpty()) setImageResource(R.mipmap.img_default_avatar)
        else Glide.with(this).load(url).placeholder(R.mipmap.img_default_avatar).error(R.mipmap.img_default_avatar).into(this)
    }
}
