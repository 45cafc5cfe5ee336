package com.zenvolix.maiyue.module.home.main

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.zenvolix.maiyue.entity.Article
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.image.ImageKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/**
 * Article rows (title and cover) in the layout the caller names; covers load with the fragment's
 * lifecycle when one is given, else with the context's.
 */
class ArticleAdapter(private val fragment: Fragment?, context: Context, @LayoutRes private val layoutRes: Int) :
    ListAdapter<Article>(context, null) {

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Article) {
        holder.containerView.findViewById<TextView>(R.id.articleTitle).text = entity.title
        ImageKit.loadOssUrl(fragment?.let { ImageKit.with(it) } ?: ImageKit.with(context), entity.cover).placeHolder()
            .into(holder.containerView.findViewById<ImageView>(R.id.articleCover))
    }

    override fun setViewLayout(type: Int) = layoutRes
}
