package com.zenvolix.maiyue.module.h5

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * The bridge the app's pages reach as "basic": refresh() asks the app to reload the page's content.
 */
class BaseJsInterface(private val activity: Activity, private val onRefresh: () -> Unit) {

    @JavascriptInterface
    fun refresh() = activity.runOnUiThread(onRefresh)
}

/** Switches a loaded page of the app to its page number (1-based), through its setCurrentPage script. */
fun WebView.setCurrentPage(page: Int) = evaluateJavascript("javascript:setCurrentPage($page)", null)
