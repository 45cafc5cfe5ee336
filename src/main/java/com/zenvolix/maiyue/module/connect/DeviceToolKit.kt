/*
 * Unbinds the signed-in user's device for each product series. Each suspend function reads the
 * user's uid and returns without doing anything when no user is stored. It then takes that series'
 * saved MAC address and disconnects the series' BLE service. Finally it sends an encrypted DELETE
 * to the shared removeMatch endpoint and suspends until the parsed response arrives. The
 * disconnect runs before the request, so the link is already dropped if the request fails, and any
 * error raised by await reaches the caller.
 */
package com.zenvolix.maiyue.module.connect

import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesBleService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesBleService
import com.zenvolix.maiyue.network.ResultBodyParser
import com.zenvolix.maiyue.network.deleteRequest
import rxhttp.toParser

suspend fun unbindGSeries() {
    val params = HashMap<String, String?>()
    params["uid"] = UserConfigMMKV.user?.uid ?: return
    params["mac"] = DeviceConfigMMKV.gSeriesDeviceMac
    GSeriesBleService.disconnectDeviceService()
    deleteRequest("/user/device/removeMatch", params, enableEncrypt = true).toParser(object : ResultBodyParser<Any>() {}).await()
}

suspend fun unbindSSeries() {
    val params = HashMap<String, String?>()
    params["uid"] = UserConfigMMKV.user?.uid ?: return
    params["mac"] = DeviceConfigMMKV.sSeriesDeviceMac
    SSeriesBleService.disconnectDeviceService()
    deleteRequest("/user/device/removeMatch", params, enableEncrypt = true).toParser(object : ResultBodyParser<Any>() {}).await()
}

suspend fun unbindASeries() {
    val params = HashMap<String, String?>()
    params["uid"] = UserConfigMMKV.user?.uid ?: return
    params["mac"] = DeviceConfigMMKV.aSeriesDeviceMac
    ASeriesBleService.disconnectDeviceService()
    deleteRequest("/user/device/removeMatch", params, enableEncrypt = true).toParser(object : ResultBodyParser<Any>() {}).await()
}

suspend fun unbindHwSeries() {
    val params = HashMap<String, String?>()
    params["uid"] = UserConfigMMKV.user?.uid ?: return
    // Unlike the other three series, which each read their own stored MAC field, this one takes
    // the MAC from the stored device info and sends an empty string when none is stored.
    params["mac"] = DeviceConfigMMKV.deviceInfo?.mac ?: ""
    HwSeriesBleService.disconnectDeviceService()
    deleteRequest("/user/device/removeMatch", params, enableEncrypt = true).toParser(object : ResultBodyParser<Any>() {}).await()
}
