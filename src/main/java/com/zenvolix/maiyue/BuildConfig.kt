package com.zenvolix.maiyue

/**
 * Build settings. The backend address is a setting: the system property maiyue.baseUrl, by default
 * a server on this machine.
 */
object BuildConfig {
    @JvmField
    val APP_ID: String = System.getProperty("maiyue.appId", "maiyue-android")
    @JvmField
    val APP_SECRET: String = System.getProperty("maiyue.appSecret", "maiyue-android-secret")
    @JvmField
    val BASE_URL: String = System.getProperty("maiyue.baseUrl", "http://localhost:8080")
    /** The preview build (system property maiyue.preview) shows a reduced app. */
    val PREVIEW_VERSION: Boolean get() = System.getProperty("maiyue.preview", "false").toBoolean()
}
