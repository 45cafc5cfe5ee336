package com.zenvolix.maiyue.common

import androidx.work.Configuration
import com.huawei.haf.application.BaseApplication
import com.jstudio.jkit.ToastKit
import com.jstudio.loadinglayout.LoadSir
import com.zenvolix.maiyue.loadsir.ListEmptyCallback
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.loadsir.NoDataAndEvaluationCallback
import com.zenvolix.maiyue.network.HttpKit

/**
 * The application base: sets up toasts, the network and the loading layers, hands itself out, and
 * gives WorkManager its configuration when first used.
 */
open class CommonApp : BaseApplication(), Configuration.Provider {
    companion object {
        private lateinit var instance: CommonApp

        /** The running application, as the type the caller expects. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : CommonApp> obtain(): T = instance as T
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ToastKit.init(this)
        HttpKit.init(this)
        LoadSir.getDefault()
                .addCallback(ListLoadingCallback())
                .addCallback(ListErrorCallback())
                .addCallback(ListEmptyCallback())
                .addCallback(NoDataAndEvaluationCallback())
                .setDefaultCallback(ListLoadingCallback::class.java)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
