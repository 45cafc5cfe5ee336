/*
 * Opens web pages in one screen: the companion helpers build an intent carrying the address in
 * "arg1" and the title in "arg2", and initialize reads both back. Backend pages get their address
 * from pageUrl, which appends "h5/<page>" to BASE_URL and adds the stored user's uid plus any
 * extra query pairs. Pairs whose value is null are skipped. Outside addresses pass through loadUrl
 * or showHuaweiAuthorization unchanged. Subclasses start themselves through open with their own
 * class, so they reuse the same web view setup.
 */
package com.zenvolix.maiyue.module.h5

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.mmkv.UserConfigMMKV

/**
 * Shows a web page ("arg1") under a title ("arg2"): the app's own pages on the backend, articles
 * and outside links.
 */
open class ShowWebActivity : CommonActivity() {

    companion object {
        /**
         * The class parameter lets subclasses such as the plan screen launch with the same extras.
         * A null title is stored as a null extra, which initialize turns into an empty app bar
         * title.
         */
        fun open(context: Context, cls: Class<out ShowWebActivity>, url: String, title: String?) =
            context.startActivity(Intent(context, cls).putExtra("arg1", url).putExtra("arg2", title))

        /** Address of one of the app's pages on the backend, for the signed-in user. */
        fun pageUrl(page: String, vararg query: Pair<String, Any?>): String =
            Uri.parse(BuildConfig.BASE_URL).buildUpon().appendEncodedPath("h5/$page").apply {
                (listOf<Pair<String, Any?>>("uid" to UserConfigMMKV.user?.uid) + query).forEach { (k, v) -> if (v != null) appendQueryParameter(k, v.toString()) }
            }.build().toString()

        /**
         * Resolves the title from a string resource and sends every query pair through pageUrl. A
         * null value, such as the "duid" passed by showSportDetail, is therefore dropped rather
         * than sent as the text "null".
         */
        private fun show(context: Context, page: String, title: Int, vararg query: Pair<String, Any?>) =
            open(context, ShowWebActivity::class.java, pageUrl(page, *query), context.getString(title))

        fun loadUrl(context: Context, url: String, title: String? = null) = open(context, ShowWebActivity::class.java, url, title)

        fun showHealthPortrait(context: Context) =
            show(context, "portrait", R.string.health_portrait, "familyUserId" to UserConfigMMKV.selectedFamilyId)

        fun showOnlineService(context: Context) = show(context, "service", R.string.health_housekeeper)

        fun showFamilyHealth(context: Context) = show(context, "family", R.string.family_health)

        fun showHelpCenter(context: Context) = show(context, "help", R.string.help_center)

        fun showDiscoverHome(context: Context) = show(context, "discover", R.string.encyclopedia)

        fun showArticleByDuid(context: Context, duid: String) = show(context, "article", R.string.article_detail, "duid" to duid)

        fun showEvaluationDetail(context: Context, questionnaire: Long) =
            show(context, "evaluation", R.string.evaluation, "questionnaire" to questionnaire, "familyUserId" to UserConfigMMKV.selectedFamilyId)

        fun showSportDetail(context: Context, duid: String?) = show(context, "sport", R.string.sport_detail, "duid" to duid)

        fun showHuaweiAuthorization(context: Context, url: String) =
            open(context, ShowWebActivity::class.java, url, context.getString(R.string.huawei_sport_health_data_sync))
    }

    /**
     * Looked up on each access rather than cached, so it only works once the content view from
     * setViewLayout is in place.
     */
    private val webView: WebView get() = findViewById(R.id.webView)

    override fun setViewLayout() = R.layout.activity_show_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initialize() {
        setAppBarTitle(intent.getStringExtra("arg2") ?: "")
        // JavaScript and DOM storage are both turned on for the loaded pages. The plain
        // WebViewClient keeps link taps inside this view instead of handing them to a browser.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        // Pages reach the bridge as "basic". The lambda handed to it reloads the current page.
        webView.addJavascriptInterface(BaseJsInterface(this) { webView.reload() }, "basic")
        // When "arg1" is missing the method returns here, leaving a titled but blank page.
        webView.loadUrl(intent.getStringExtra("arg1") ?: return)
    }

    override fun onBackPressedSupport() {
        // Back first steps through the web history, and the screen closes only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressedSupport()
    }
}
