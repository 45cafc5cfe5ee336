/*
 * Keeps the currently bound device and its per-series settings in MMKV key-value stores, as JSON
 * strings or longs, and answers which series is bound and which health features it supports. The
 * bound device record is parsed lazily by deviceInfo, and every mac/name/IMEI accessor, bound
 * check and isSupport check reads through it, so one stored record drives all of them. Settings
 * objects follow the same pattern: a nullable backing JSON string plus a cached object filled on
 * first read. clearConfig cancels sync work and then wipes the device store, and
 * syncUnbindStateToCloud reports an unbind to the server for the current user.
 */
package com.zenvolix.maiyue.mmkv

import com.zenvolix.maiyue.common.GlobalVar
import com.zenvolix.maiyue.entity.ASeriesDeviceSettings
import com.zenvolix.maiyue.entity.FSeriesDeviceSettings
import com.zenvolix.maiyue.entity.JiAiSeriesDeviceSettings
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.entity.WSeriesDeviceSetting
import com.zenvolix.maiyue.entity.isASeries
import com.zenvolix.maiyue.entity.isFSeries
import com.zenvolix.maiyue.entity.isGSeries
import com.zenvolix.maiyue.entity.isHwSeries
import com.zenvolix.maiyue.entity.isJiAiSeries
import com.zenvolix.maiyue.entity.isSSeries
import com.zenvolix.maiyue.entity.isWSeries
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.network.ResultBodyParser
import com.zenvolix.maiyue.network.deleteRequest
import com.zenvolix.maiyue.worker.WorkerController
import com.jstudio.jkit.JsonKit
import rxhttp.toParser

/**
 * Description:保存设备固件相关参数，一些设备的开关等等
 */
object DeviceConfigMMKV {

    /**
     * Key names inside the MMKV stores; renaming one leaves data already saved under the old name
     * unreachable.
     */
    private const val A_SWITCH_SETTINGS = "a_switch_settings"
    private const val F_DEVICE_GUARDIAN = "f_device_guardian"
    private const val F_DEVICE_SETTINGS = "f_device_settings"
    private const val F_UP_SPO2H_INTERVAL = "f_device_up_spo2h_interval"
    private const val F_UP_TEMPERATURE_INTERVAL = "f_device_up_temp_interval"
    private const val JI_AI_F_DEVICE_SETTINGS = "jiai_f_settings"
    private const val SAVED_DEVICE_INFO = "saved_device_info"
    private const val S_DEVICE_CUSTOMIZATION = "s_device_customization"
    private const val S_DEVICE_FUNCTIONS = "s_device_function_status"
    private const val S_DEVICE_SOCIAL_STATUS = "s_device_social_status"
    private const val W_DEVICE_SETTINGS = "w_device_settings"

    /**
     * JSON of the bound PlatformSupportDevice in deviceMMKV, read and written only through
     * deviceInfo so the cached object and the stored string stay in step.
     */
    private var savedDeviceInfo: String?
            by GlobalVar.obtain().deviceMMKV.string(SAVED_DEVICE_INFO, null)
    private var fSeriesDeviceSettings: String?
            by GlobalVar.obtain().deviceMMKV.string(F_DEVICE_SETTINGS, null)

    /**
     * Backing string for both familyJiAiSettings and jiAiFSettings.
     */
    private var jiAiFSeriesDeviceSettings: String?
            by GlobalVar.obtain().deviceMMKV.string(JI_AI_F_DEVICE_SETTINGS, null)
    /**
     * Lives in aDeviceMMKV, not deviceMMKV, so the clearAll in clearConfig does not touch it.
     */
    private var aSeriesDeviceSettings: String?
            by GlobalVar.obtain().aDeviceMMKV.string(A_SWITCH_SETTINGS, null)

    /**
     * Per-data-type timestamps in hWDeviceMMKV, kept apart from the device record and also left in
     * place by clearConfig.
     */
    var hwSyncTimestampTW: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_tw")
    var hwSyncTimestampBP: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_bp")
    var hwSyncTimestampSport: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_sport")
    var hwSyncTimestampSpo2h: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_spo2h")
    var hwSyncTimestampHeartRate: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_heart_rate")
    var hwSyncTimestampEcg: Long
            by GlobalVar.obtain().hWDeviceMMKV.long("hw_sync_timestamp_ecg")

    /**
     * Lazily parsed cache of the bound device; after the first successful parse, reads return the
     * cached object without touching MMKV.
     */
    var deviceInfo: PlatformSupportDevice? = null
        get() {
            if (field == null) {
                field = try {
                    // This return leaves the getter with field still null, so a later write to the
                    // store is picked up on the next read.
                    val config = savedDeviceInfo ?: return null
                    JsonKit.getInstance().fromJson(config, PlatformSupportDevice::class.java)
                } catch (e: Exception) {
                    // A parse failure returns null without caching, so each later read retries the
                    // same stored string.
                    return null
                }
            }
            return field
        }
        set(value) {
            // The store is written before the cache; assigning null removes the JSON so the next
            // read finds nothing to parse.
            savedDeviceInfo = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    val gSeriesDeviceMac: String? get() = deviceInfo?.mac

    val gSeriesDeviceName: String? get() = deviceInfo?.name

    /**
     * Falls back to the fixed default when no device is stored or it has no password.
     */
    val gSeriesDevicePassword: String get() = deviceInfo?.password ?: "0000"

    /**
     * G counts as bound only when the product is G and name, MAC and password are all non-empty;
     * the S, A and HW checks drop the password, and the F, JiAi and W checks use IMEI instead of
     * MAC.
     */
    val isGSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isGSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.mac.isNullOrEmpty()
                        && !it.password.isNullOrEmpty()
            }
            return false
        }

    /**
     * S系列
     * **/
    val sSeriesDeviceMac: String? get() = deviceInfo?.mac

    val sSeriesDeviceName: String? get() = deviceInfo?.name

    /**
     * S-series strings stored in deviceMMKV, so clearConfig's clearAll erases them.
     */
    private var sFunctionsString: String? by GlobalVar.obtain().deviceMMKV.string(S_DEVICE_FUNCTIONS, null)

    private var sCustomizeString: String? by GlobalVar.obtain().deviceMMKV.string(S_DEVICE_CUSTOMIZATION, null)
    private var sSocialSettings: String? by GlobalVar.obtain().deviceMMKV.string(S_DEVICE_SOCIAL_STATUS, null)

    val isSSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isSSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.mac.isNullOrEmpty()
            }
            return false
        }

    /**
     * F系列
     * **/

    var fSettings: FSeriesDeviceSettings? = null
        /**
         * F系列的设置项
         */

        get() {
            // Same lazy-parse rule as deviceInfo: a missing or unparsable string returns null and
            // leaves the cache empty.
            if (field == null) {
                field = try {
                    val config = fSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, FSeriesDeviceSettings::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
        // Writes the shared F key; familyFSettings keeps its own cached object, so once it has
        // cached a value it does not see this write.
        fSeriesDeviceSettings = if (value == null) null
        else JsonKit.parseToJson(value)
        field = value
    }

    val fSeriesDeviceIMEI: String? get() = deviceInfo?.imei
    val fSeriesDeviceName: String? get() = deviceInfo?.name

    /**
     * Reads and writes the same key as fSettings but caches separately, so clearConfig, which only
     * resets fSettings, leaves this cache holding its last object.
     */
    var familyFSettings: FSeriesDeviceSettings? = null
        get() {
            if (field == null) {
                field = try {
                    val config = fSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, FSeriesDeviceSettings::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
            fSeriesDeviceSettings = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    val isFSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isFSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.imei.isNullOrEmpty()
            }
            return false
        }

    /**
     * Shares the JiAi key with jiAiFSettings under the same separate-cache rule as the F pair.
     */
    var familyJiAiSettings: JiAiSeriesDeviceSettings? = null
        get() {
            if (field == null) {
                field = try {
                    val config = jiAiFSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, JiAiSeriesDeviceSettings::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
            jiAiFSeriesDeviceSettings = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    var jiAiFSettings: JiAiSeriesDeviceSettings? = null
        get() {
            if (field == null) {
                field = try {
                    val config = jiAiFSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, JiAiSeriesDeviceSettings::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
            jiAiFSeriesDeviceSettings = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    /**
     * deviceAlias wins and alias is used only when deviceAlias is null; for example a bound F
     * device with deviceAlias "XF6-Pro" matches because "f6" is found ignoring case.
     */
    val isF6SeriesModelBound: Boolean
        get() {
            if (isFSeriesModelBound) {
                val alias = deviceInfo?.deviceAlias ?: deviceInfo?.alias
                if (alias?.contains("f6", true) == true) {
                    return true
                }
            }
            return false
        }

    /**
     * HW系列
     * **/
    val isHwD10ModelBound: Boolean get() {
        // Same alias rule as the F6 check, looking for "d10" on a bound HW device.
        if (isHwSeriesModelBound) {
            val alias = deviceInfo?.deviceAlias ?: deviceInfo?.alias
            if (alias?.contains("d10", true) ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * A系列
     * **/
    /*获取的设置值*/
    var aSettings: ASeriesDeviceSettings = ASeriesDeviceSettings()
        get() {
            // 先检查是否为空
            val settingsJson = aSeriesDeviceSettings
            // Re-reads the store on every access and never returns the cached field, so editing
            // the returned object changes nothing until it is assigned back; a missing or empty
            // string yields a fresh default instance.
            return if (settingsJson.isNullOrEmpty()) {
                ASeriesDeviceSettings()
            } else {
                JsonKit.getInstance().fromJson(settingsJson, ASeriesDeviceSettings::class.java)
            }
        }
        set(value) {
            // Each assignment serialises the whole object, overwriting the earlier A-series
            // settings.
            aSeriesDeviceSettings = JsonKit.parseToJson(value)
            field = value
        }

    val aSeriesDeviceMac: String? get() = deviceInfo?.mac

    val aSeriesDeviceName: String? get() = deviceInfo?.name

    val isASeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isASeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.mac.isNullOrEmpty()
            }
            return false
        }

    val jiAiFSeriesDeviceIMEI: String? get() = deviceInfo?.imei
    val jiAiFSeriesDeviceName: String? get() = deviceInfo?.name
    val jiAiFSeriesAlias: String? get() = deviceInfo?.alias

    /**
     * A JiAi device counts as bound only with a non-empty name and IMEI.
     */
    val isJiAiFSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isJiAiSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.imei.isNullOrEmpty()
            }
            return false
        }

    val isHwSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isHwSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.mac.isNullOrEmpty()
            }
            return false
        }

    /**
     * W系列
     * **/

    private var wSeriesDeviceSettings: String? by GlobalVar.obtain().deviceMMKV.string(W_DEVICE_SETTINGS, null)

    /**
     * Parsed lazily and cached, with null returned on a missing or unparsable string, as for
     * deviceInfo.
     */
    var wSeriesSettings: WSeriesDeviceSetting? = null
        get() {
            if (field == null) {
                field = try {
                    val config = wSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, WSeriesDeviceSetting::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
            wSeriesDeviceSettings = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    val wSeriesDeviceIMEI: String? get() = deviceInfo?.imei
    val wSeriesDeviceName: String? get() = deviceInfo?.name
    val wSeriesAlias: String? get() = deviceInfo?.alias

    /**
     * Shares the W key with wSeriesSettings but keeps its own cache, and clearConfig resets only
     * wSeriesSettings.
     */
    var familyWSeriesSettings: WSeriesDeviceSetting? = null
        get() {
            if (field == null) {
                field = try {
                    val config = wSeriesDeviceSettings ?: return null
                    JsonKit.getInstance().fromJson(config, WSeriesDeviceSetting::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return field
        }
        set(value) {
            wSeriesDeviceSettings = if (value == null) null
            else JsonKit.parseToJson(value)
            field = value
        }

    val isWSeriesModelBound: Boolean
        get() {
            deviceInfo?.let {
                return isWSeries(it.product)
                        && !it.name.isNullOrEmpty()
                        && !it.imei.isNullOrEmpty()
            }
            return false
        }

    /**
     * The F and HW clauses check only the series and the alias, not name, IMEI or MAC, so they can
     * pass where isF6SeriesModelBound or isHwD10ModelBound is false.
     */
    fun isSupportECG(): Boolean {
        return isGSeriesModelBound
                || isSSeriesModelBound
                || isASeriesModelBound
                || (deviceInfo?.isFSeries() == true && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("f6", ignoreCase = true) ?: false)
                || (deviceInfo?.isHwSeries() == true && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("d10", ignoreCase = true) ?: false)
    }

    fun isSupportHRV(): Boolean {
        return isASeriesModelBound || isFSeriesModelBound
    }

    fun isSupportPPG(): Boolean {
        return isASeriesModelBound || isFSeriesModelBound || isJiAiFSeriesModelBound
    }

    /**
     * Because && binds tighter than ||, this is F bound, or A bound, or (a JiAi product whose
     * alias contains "l18"); the JiAi clause does not require the name or IMEI checks.
     */
    fun isSupportTemperature(): Boolean {
        return (isFSeriesModelBound || isASeriesModelBound
                || deviceInfo?.isJiAiSeries() == true
                && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("l18", ignoreCase = true) ?: false)
    }

    /**
     * W and G/S/A need a full bound check, while F and JiAi need only the series plus the "f6" or
     * "l18" alias.
     */
    fun isSupportSleep(): Boolean {
        return isGSeriesModelBound
                || isSSeriesModelBound
                || isASeriesModelBound
                || isWSeriesModelBound
                || (deviceInfo?.isFSeries() == true && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("f6", ignoreCase = true) ?: false)
                || (deviceInfo?.isJiAiSeries() == true && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("l18", ignoreCase = true) ?: false)
    }

    fun isSupportRespiratoryRateInNight() = isGSeriesModelBound || isASeriesModelBound

    fun isSupportCardiacLoad() = isGSeriesModelBound

    fun isSupportBP() = isJiAiFSeriesModelBound || isFSeriesModelBound || isGSeriesModelBound || isASeriesModelBound || isWSeriesModelBound

    fun isSupportSport() = isGSeriesModelBound || isASeriesModelBound || isSSeriesModelBound

    fun isSupportSpo2h() = isFSeriesModelBound || isGSeriesModelBound || isASeriesModelBound || isWSeriesModelBound
            || (deviceInfo?.isJiAiSeries() == true && (deviceInfo?.deviceAlias ?: deviceInfo?.alias)?.contains("l18", ignoreCase = true) ?: false)

    /**
     * The first bound check that passes decides the type, in the order G, S, F, A, JiAi, HW, W;
     * null means no series check passed.
     */
    val savedProductType: ProductType?
        get() = when {
            isGSeriesModelBound -> ProductType.GSeries
            isSSeriesModelBound -> ProductType.SSeries
            isFSeriesModelBound -> ProductType.FSeries
            isASeriesModelBound -> ProductType.ASeries
            isJiAiFSeriesModelBound -> ProductType.JiAifSeries
            isHwSeriesModelBound -> ProductType.HwSeries
            isWSeriesModelBound -> ProductType.WSeries
            else -> null
        }

    /**
     * Only the Bluetooth-connected series wait on the live connection state; F, JiAi and W report
     * ready as soon as the series is bound, and no bound type gives false.
     */
    val isConnectedDeviceReady: Boolean
        get() {
            return when (savedProductType) {
                ProductType.GSeries, ProductType.SSeries, ProductType.ASeries, ProductType.HwSeries -> {
                    // 139: SDK initialised and ready
                    BaseService.liveConnectingDeviceState.value == 139
                }

                ProductType.FSeries, ProductType.JiAifSeries, ProductType.WSeries -> {
                    true
                }

                else -> {
                    false
                }
            }
        }

    /**
     * Sync work is cancelled before the config is wiped. Setting deviceInfo and the F, JiAi and W
     * settings to null drops their cached objects along with their keys. clearAll only empties
     * deviceMMKV, so the A-series settings in aDeviceMMKV and the HW sync timestamps in
     * hWDeviceMMKV are kept.
     */
    fun clearConfig() {
        WorkerController.cancelAllDataSyncingWork()
        deviceInfo = null
        fSettings = null
        jiAiFSettings = null
        wSeriesSettings = null
        GlobalVar.obtain().deviceMMKV.clearAll()
    }

    /**
     * Returns without a request when no user is logged in or both identifiers are null or empty.
     */
    suspend fun syncUnbindStateToCloud(mac: String? = null, imei: String? = null) {
        val uid = UserConfigMMKV.user?.uid ?: return
        if (mac.isNullOrEmpty() && imei.isNullOrEmpty()) return
        // Only null identifiers are left out; with mac "" and imei "123", both keys are sent and
        // mac carries an empty string.
        val params: HashMap<String, Any> = hashMapOf<String, Any>("uid" to uid).apply {
            mac?.let { put("mac", it) }
            imei?.let { put("imei", it) }
        }
        // Suspends until the delete request completes; its result is parsed but not returned.
        deleteRequest("/user/device/removeMatch", params, true)
            .toParser(object : ResultBodyParser<Any>() {})
            .await()
    }
}
