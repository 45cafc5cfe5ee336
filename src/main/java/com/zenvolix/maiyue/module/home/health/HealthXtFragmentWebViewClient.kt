package com.zenvolix.maiyue.module.home.health

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvolix.maiyue.module.h5.ShowWebActivity

/**
 * Keeps the health tab on its page: a link tapped in it opens in its own web screen.
 */
class HealthXtFragmentWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        ShowWebActivity.loadUrl(view.context, request.url.toString())
        return true
    }
}
