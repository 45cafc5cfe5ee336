/*
 * Server calls for JiAi F-series watches: binding, reading the cached config and sending setting
 * commands. Disconnecting and all white-list work are passed on to WSeriesNetworkService. Every
 * setting goes through command, which posts the command name, the factory tag, the IMEI and
 * positional string params. isFamily picks between the bound watch's IMEI and the family member's
 * IMEI. getAlertAndDeviceInfo must run to fill DeviceConfigMMKV.jiAiFSettings, which the dialogs
 * read.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import com.jstudio.jkit.JsonKit
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.entity.JiAiSeriesDeviceSettings
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.module.connect.wSeries.connectDevice
import com.zenvolix.maiyue.network.getData
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.network.toResultData
import rxhttp.tryAwait

/**
 * deviceInfo is assigned after clearConfig, so the clear cannot wipe out the device that was just
 * bound.
 */
private fun saveConfig(deviceInfo: PlatformSupportDevice?) {
    DeviceConfigMMKV.apply {
        clearConfig()
        this.deviceInfo = deviceInfo
    }
}

/**
 * JiAi F-series watches are reached through the server (IMEI-keyed). Settings go out as device
 * commands named after the setting they change; the server reflects them in the config query.
 */
object JiAiFSeriesNetworkService {
    /**
     * Sent as "factory" with every command.
     */
    private const val FACTORY = "jiai-f"

    /**
     * Returns null when the chosen settings or IMEI is missing, and that null is then posted as
     * the IMEI.
     */
    private fun imei(isFamily: Boolean) =
        if (isFamily) DeviceConfigMMKV.familyJiAiSettings?.imei else DeviceConfigMMKV.jiAiFSeriesDeviceIMEI

    /**
     * Any failed request gives false, because tryAwait yields null. Params keep their order, since
     * the server reads them by position.
     */
    private suspend fun command(cmd: String, isFamily: Boolean, vararg params: String): Boolean = postRequest(
        "/device/send/command",
        hashMapOf<String, Any?>("cmd" to cmd, "factory" to FACTORY, "imei" to imei(isFamily), "params" to params)
    ).toResultData<Boolean>().tryAwait() ?: false

    /**
     * An exception from connectDevice counts as a failed connection rather than being thrown.
     */
    suspend fun bindDevice(deviceInfo: PlatformSupportDevice): Boolean {
        if (!runCatching { connectDevice(deviceInfo) }.getOrDefault(false)) {
            BaseService.liveConnectingDeviceState.postValue(BaseService.ConnectingDeviceSubject.ConnectExceptionValue)
            return false
        }
        // The config is saved before the success state is posted, so observers of that state
        // already find the new device in the config.
        saveConfig(deviceInfo)
        BaseService.liveConnectingDeviceState.postValue(139)
        return true
    }

    suspend fun disconnectDevice() = WSeriesNetworkService.disconnectDevice()

    /** Reads the alert config and the watch settings, merges the live device info and caches them. */
    suspend fun getAlertAndDeviceInfo(): AlertConfig {
        // The raw JSON string is parsed twice: once as the watch settings and once as the returned
        // AlertConfig.
        val config = getData<String>("/user/config/query", hashMapOf("uid" to UserConfigMMKV.user?.uid))
        val settings = JsonKit.getInstance().fromJson(config, JiAiSeriesDeviceSettings::class.java)
        val info = getData<DeviceInfoData>("/device/getByUuid", hashMapOf("uuid" to DeviceConfigMMKV.jiAiFSeriesDeviceIMEI))
        // Live device values replace whatever the config held. A missing latitude or longitude
        // becomes -1.0.
        settings.imei = info.imei
        settings.electric = info.electric
        settings.lat = info.lat ?: -1.0
        settings.lon = info.lon ?: -1.0
        settings.phl = info.phl
        settings.sos = info.sos
        // Cached before the battery level is posted.
        DeviceConfigMMKV.jiAiFSettings = settings
        BaseService.liveDeviceBattery.postValue(info.electric)
        return JsonKit.getInstance().fromJson(config, AlertConfig::class.java)
    }

    /** Intervals are kept in seconds; 0 switches the measurement off. */
    suspend fun setTempFrequency(isOpen: Int, minutes: Int, isFamily: Boolean) =
        command("wdstart", isFamily, "${if (isOpen == 1) minutes * 60 else 0}")

    /**
     * With isOpen 1 and minutes 30, the watch is sent "1800". Any other isOpen sends "0" and
     * ignores minutes.
     */
    suspend fun setHrAndBPFrequency(isOpen: Int, minutes: Int, isFamily: Boolean) =
        command("bldstart", isFamily, "${if (isOpen == 1) minutes * 60 else 0}")

    /**
     * Unlike the two calls above, this sends the switch and the interval as separate params and
     * takes seconds, so the caller must convert minutes first.
     */
    suspend fun setLocationFrequency(isOpen: Int, seconds: Int, isFamily: Boolean) =
        command("location", isFamily, "$isOpen", "$seconds")

    /** Times arrive as "HH:mm" and are kept as "HHmm". */
    suspend fun setSleepTime(isEnable: Int, start: String, end: String, isFamily: Boolean) =
        command("sleep", isFamily, "$isEnable", start.replace(":", ""), end.replace(":", ""))

    /**
     * Each value is turned into a string, so a null age or sex is sent as "null".
     */
    suspend fun setBloodPressureCalibration(sbp: Int, dbp: Int, age: Any?, sex: Any?, isFamily: Boolean) =
        command("calibrate", isFamily, "$sbp", "$dbp", "$age", "$sex")

    suspend fun shouldShowWhiteList(imei: String?) = WSeriesNetworkService.shouldShowWhiteList(imei)

    suspend fun queryAllWhiteListContact() = WSeriesNetworkService.queryAllWhiteListContact()

    /**
     * Not suspend, so it makes no server call of its own and filters the list it is given, as the
     * measure dialog does with the result of queryAllWhiteListContact.
     */
    fun queryValidWhiteListContact(list: List<FSeriesWhiteListContact>?) = WSeriesNetworkService.queryValidWhiteListContact(list)

    suspend fun addWhiteListContact(phone: String, remark: String) = WSeriesNetworkService.addWhiteListContact(phone, remark)
}
