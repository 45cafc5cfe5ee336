/*
 * Suspends while the fragment fetches the articles that follow lastId.
 */
package com.zenvolix.maiyue.module.home.main

suspend fun HomeXtFragment.loadMoreArticleAfter(lastId: Long) {
    getMoreArticle(lastId)
}
