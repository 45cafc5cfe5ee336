/*
 * Fetches the next page of articles for the signed-in user and appends it to the fragment's
 * adapter. The request runs as an async job in the receiving scope. A missing user or a failed
 * request ends the call silently.
 */
package com.zenvolix.maiyue.module.home.main

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.getRequest
import kotlinx.coroutines.CoroutineScope
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

suspend fun CoroutineScope.loadMoreArticles(fragment: HomeXtFragment, lastIndex: Long) {
    val user = UserConfigMMKV.user ?: return
    // fieldIndex carries lastIndex as the paging cursor, and pageSize 10 matches the threshold
    // below.
    val articles = getRequest(
        "/find/article/list/base/article",
        hashMapOf<String, Any>(
            "uid" to user.uid,
            "pageSize" to 10,
            "releaseStatus" to 0,
            "type" to 0,
            "fieldIndex" to lastIndex,
        ),
        true,
        false,
        CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
    ).toParser(MoreArticleListParser()).async(this).tryAwait() ?: return

    if (!SplashScreenActivity.isPreviewingVersion()) {
        val moreArticle = fragment.view?.findViewById<View>(R.id.moreArticle)
        // A full page keeps the more-articles view shown, while a page of, say, 7 results hides
        // it. The fragment's view must be present here.
        moreArticle!!.visibility =
            if (articles.size >= 10) View.VISIBLE else View.GONE
    }
    // Appending happens even when the more-articles view was hidden.
    fragment.articleAdapter.addData(articles)
}
