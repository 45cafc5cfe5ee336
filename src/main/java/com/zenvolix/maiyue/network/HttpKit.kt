package com.zenvolix.maiyue.network

import android.content.Context
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.BuildConfig
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The network setup: base URL, client, reply cache and the common headers every request carries. */
object HttpKit {
    val currentCountry: String get() = Locale.getDefault().country
    /** Upper case, e.g. "EN" or "ZH". */
    val currentLanguage: String get() = Locale.getDefault().language.uppercase(Locale.ROOT)
    val appVersionName: String get() = BaseApplication.getAppVersionName()

    fun init(context: Context) {
        RxHttpPlugins.init(OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build())
                .setDefaultDomain(BuildConfig.BASE_URL)
                .setCache(File(context.cacheDir, "http"))
                .setOnParamAssembly {
                    it.addHeader("appId", BuildConfig.APP_ID)
                            .addHeader("appSecret", BuildConfig.APP_SECRET)
                            .addHeader("country", currentCountry)
                            .addHeader("deviceFlag", "e")
                            .addHeader("lang", currentLanguage)
                            .addHeader("version", appVersionName)
                }
    }
}
