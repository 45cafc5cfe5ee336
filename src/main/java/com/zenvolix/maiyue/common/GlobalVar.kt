package com.zenvolix.maiyue.common

import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.mmkv.KeyValueStore

/**
 * Process-wide values: the device stores (the A-series settings and the HW sync timestamps each
 * have their own) and the screen size.
 */
class GlobalVar private constructor() {
    companion object {
        private val instance by lazy { GlobalVar() }

        @JvmStatic
        fun obtain() = instance
    }

    val deviceMMKV = KeyValueStore("device_config")
    val aDeviceMMKV = KeyValueStore("a_device_config")
    val hWDeviceMMKV = KeyValueStore("hw_device_config")

    fun getScreenWidth(): Int = BaseApplication.getContext().resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = BaseApplication.getContext().resources.displayMetrics.heightPixels
}
