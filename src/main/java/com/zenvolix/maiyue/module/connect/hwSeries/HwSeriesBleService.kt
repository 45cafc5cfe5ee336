/*
 * Connects a wearable through the Watch object and turns its callback-based operations into
 * suspend functions: each call hands Watch a ServiceCallback that holds the coroutine's
 * Continuation, and that callback resumes it once with a parsed result. A query item pairs a JSON
 * request object carrying an "item" key with a log label, while a setting item pairs a plain item
 * name with a label. The companion overloads without a deviceId read the id saved in
 * DeviceConfigMMKV. The service instance handles the link itself: connect registers a
 * ConnectDeviceReceiver for one broadcast action before asking Watch to connect, and
 * onConnectionResult starts the binding job. Results come back as Pair<Boolean, ...>, where a
 * failed set or query carries a JSON object under "ERROR_MSG" that the error() extension reads.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.content.Intent
import android.text.TextUtils
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.jsonObjectOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.zenvolix.maiyue.entity.HwDeviceConnect
import com.zenvolix.maiyue.module.connect.BaseService
import com.huawei.health.industry.client.callback.ServiceCallback
import com.jstudio.jkit.LogKit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

class HwSeriesBleService : BaseService() {

    companion object {
        const val TAG = "HwSeriesBleService"
        private const val ACTION_CONNECT = "com.zenvolix.maiyue.HW_DEVICE_CONNECTION"

        /**
         * Each constant gets its own JSONObject instance, and QueryCallback matches items with
         * Pair equality; JSONObject does not override equals, so a pair only matches when it is
         * the same instance, and an equal pair built elsewhere falls to the else branch. These
         * shared objects are also the request templates, so they must not be modified.
         */
        private fun q(item: String, desc: String) = Pair(JSONObject().put("item", item), desc)
        val hwQ_languageAndUnit = q("languageAndUnit", "查询语言和单位")
        val hwQ_notificationTrustList = q("notificationTrustList", "查询通知白名单")
        val hwQ_workoutData = q("workoutData", "查询锻炼数据")
        val hwQ_heartRateInterval = q("heartRateInterval", "查询心率区间")
        val hwQ_maxHeartRateAlarm = q("maxHeartRateAlarm", "查询高心率告警")
        val hwQ_minHeartRateAlarm = q("minHeartRateAlarm", "查询低心率告警")
        val hwQ_bloodOxygenAlarm = q("bloodOxygenAlarm", "查询血氧告警")
        val hwQ_BTLostReminderSwitch = q("BTLostReminderSwitch", "查询蓝牙断开提醒")
        val hwQ_dailyHealthData = q("dailyHealthData", "查询日常健康数据")
        val hwQ_historyHealthData = q("historyHealthData", "查询历史健康数据")
        val hwQ_bloodPressure = q("bloodPressure", "查询血压")
        val hwQ_temperatureData = q("temperatureData", "查询体温")
        val hwQ_ecgData = q("ecgData", "查询心电")
        val hwQ_autoLightScreen = q("autoLightScreen", "查询抬腕亮屏")
        val hwQ_sedentaryReminderSwitch = q("sedentaryReminderSwitch", "查询久坐提醒")
        val hwQ_maxHeartRate = q("maxHeartRate", "查询最大运动心率")
        val hwQ_TRUSleepSwitch = q("TRUSleepSwitch", "查询科学睡眠")
        val hwQ_continueMeasureHeartRateSwitch = q("continueMeasureHeartRateSwitch", "查询连续测心率")
        val hwQ_bloodOxygenSwitch = q("bloodOxygenSwitch", "查询血氧自动检测")
        val hwQ_wearStatus = q("wearStatus", "查询佩戴状态")
        val hwQ_chargeStatus = q("chargeStatus", "查询充电状态")
        val hwQ_sleepStatus = q("sleepStatus", "查询睡眠状态")
        val hwQ_exerciseStatus = q("exerciseStatus", "查询运动状态")
        val hwQ_notificationPushSwitch = q("notificationPushSwitch", "查询通知开关")
        val hwQ_batteryLevel = q("batteryLevel", "查询电量")
        val hwQ_userBasicInfo = q("userBasicInfo", "查询用户信息")

        /**
         * Only the first value is sent to Watch.set; the label is used just for logging and for
         * the failure message.
         */
        val hwSet_bloodOxygenSwitch = Pair("bloodOxygenSwitch", "设置血氧自动检测")
        val hwSet_sedentaryReminderSwitch = Pair("sedentaryReminderSwitch", "设置久坐提醒")
        val hwSet_TRUSleepSwitch = Pair("TRUSleepSwitch", "设置科学睡眠")
        val hwSet_maxHeartRateAlarm = Pair("maxHeartRateAlarm", "设置高心率告警")
        val hwSet_minHeartRateAlarm = Pair("minHeartRateAlarm", "设置低心率告警")
        val hwSet_bloodOxygenAlarm = Pair("bloodOxygenAlarm", "设置血氧告警")
        val hwSet_maxHeartRate = Pair("maxHeartRate", "设置最大运动心率")
        val hwSet_notificationPushSwitch = Pair("notificationPushSwitch", "设置通知开关")
        val hwSet_notificationTrustList = Pair("notificationTrustList", "设置通知白名单")
        /**
         * Private because only syncPersonalInfoToDevice sends this item.
         */
        private val hwSet_userBasicInfo = Pair("userBasicInfo", "同步用户信息")

        /** Logs the SDK answer; the second value is the failure message. */
        fun parseCallback(statusCode: Int, data: String?, desc: String, request: String? = null): Pair<Boolean, String> {
            // The request text is logged only when given; orEmpty keeps a literal "null" out of
            // the log line.
            LogKit.i(TAG, "$desc ${request.orEmpty()} statusCode:$statusCode data:$data")
            // Status 0 is the only success, with an empty message; for example, status 3 with data
            // "timeout" and label "X" gives (false, "X: timeout").
            return Pair(statusCode == 0, if (statusCode == 0) "" else "$desc: ${data.orEmpty()}")
        }

        /**
         * Read again on every access, so it follows the currently saved device and is "" when no
         * device info is stored.
         */
        private val savedDeviceId get() = DeviceConfigMMKV.deviceInfo?.deviceId.orEmpty()

        suspend fun set(paramItem: Pair<String, String>, settingValue: Any?) = set(savedDeviceId, paramItem, settingValue)

        suspend fun query(paramItem: Pair<JSONObject, String>) = query(savedDeviceId, paramItem)

        /** A query with request parameters, e.g. a time range, added to the item. */
        suspend fun query(paramItem: Pair<JSONObject, String>, params: JSONObject) = suspendCoroutine<Pair<Boolean, Any?>> {
            // Round-trips through text to get a copy, so the shared item template is not changed
            // by the added keys.
            val request = JSONObject(paramItem.first.toString())
            // A key in params overwrites one of the same name in the copy, including "item".
            params.keys().forEach { key -> request.put(key, params.get(key)) }
            // QueryCallback gets the original paramItem rather than the copy, so its identity
            // match still picks the right branch.
            Watch.query(savedDeviceId, request.toString(), paramItem.second, QueryCallback(paramItem, it))
        }

        /** Connects the device and binds it to the user (a new device, or a reconnect of the saved one). */
        fun bindDevice(device: PlatformSupportDevice, isReconnect: Boolean = false) =
            startDeviceService(HwSeriesBleService::class.java, device, isReconnect)

        fun reconnectSavedDevice() {
            // Does nothing when the flag is set but no device info is stored; a saved device is
            // always bound as a reconnect.
            if (DeviceConfigMMKV.isHwSeriesModelBound) bindDevice(DeviceConfigMMKV.deviceInfo ?: return, true)
        }

        fun disconnectDeviceService() {
            // The saved id is read before the service is stopped.
            Watch.disconnect(savedDeviceId)
            appContext.stopService(Intent(appContext, HwSeriesBleService::class.java))
            liveConnectingDeviceState.postValue(201)
        }

        private class GetDeviceListCallback(private val cont: Continuation<List<HwDeviceConnect>>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String) {
                parseCallback(statusCode, data, "获取已配对设备列表")
                if (statusCode == 0) {
                    val list = mutableListOf<HwDeviceConnect>()
                    // Data is expected to be a JSON array of device objects.
                    val jsonArray = JSONArray(data)
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)

                        // connectionStatus is read with getInt and must be present, while the
                        // other fields use optString, which yields "" when absent and is caught by
                        // the filter below.
                        val connectionStatus = obj.getInt("connectionStatus")
                        val deviceId = obj.optString("deviceId")
                        val deviceName = obj.optString("deviceName")
                        val mac = obj.optString("mac")
                        val softwareVersion = obj.optString("softwareVersion")

                        // 只保留字段完整的设备
                        if (!deviceId.isNullOrEmpty() && !deviceName.isNullOrEmpty() && !mac.isNullOrEmpty() && !softwareVersion.isNullOrEmpty()) {
                            val model = HwDeviceConnect(deviceId, deviceName, mac, connectionStatus.toString(), softwareVersion)
                            list.add(model)
                        }

                    }
                    // A failed call also resumes with an empty list, so callers cannot tell
                    // failure from having no paired devices.
                    cont.resume(list)
                } else {
                    cont.resume(emptyList())
                }

            }

        }

        suspend fun getDeviceList() = suspendCoroutine<List<HwDeviceConnect>> {
            Watch.queryDeviceList(GetDeviceListCallback(it))
        }

        suspend fun getDeviceIdByMac(mac: String): String {
            var deviceId = ""
            // If several entries share the MAC, the last one wins; with no match the result stays
            // "".
            getDeviceList().forEach {
                if (it.mac == mac) {
                    deviceId = it.deviceId
                }
            }
            return deviceId
        }

        private class DeleteDeviceByDeviceIdCallback(private val cont: Continuation<Boolean>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String?) {
                // Only statusCode decides the result; data is ignored.
                if (statusCode == 0) {
                    cont.resume(true)
                } else {
                    cont.resume(false)
                }
            }

        }

        suspend fun deleteDeviceByDeviceId(deviceId: String?) = suspendCoroutine<Boolean> {
            Watch.deleteDeviceById(deviceId, DeleteDeviceByDeviceIdCallback(it))
        }

        /**
         * 根据mac删除设备
         */
        suspend fun deleteDeviceByMac(mac: String): Boolean {
            // When no device matches, an empty id is passed on to the delete call.
            return deleteDeviceByDeviceId(getDeviceIdByMac(mac))
        }

        /**
         * true表示成功 ，false表示失败，string表示失败信息
         */
        private class FactoryResetCallback(private val cont: Continuation<Pair<Boolean, String>>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String) {
                // Failure keeps parseCallback's message, which already carries the label and the
                // SDK data.
                var ret = parseCallback(statusCode, data, "恢复穿戴设备出厂设置")
                if (ret.first) {
                    cont.resume(Pair(true, ""))
                } else {
                    cont.resume(Pair(false, ret.second))
                }

            }
        }

        /**
         *
         *  恢复出厂化
         */
        suspend fun factoryReset(deviceId: String?) = suspendCoroutine<Pair<Boolean, String>> {
            Watch.factoryReset(deviceId, FactoryResetCallback(it))
        }

        private class SetCerPathCallback(private val cont: Continuation<Boolean>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String?) {
                // Logs directly instead of going through parseCallback, so no failure message is
                // built.
                LogKit.i(TAG, "设置证书的路径,statusCode:${statusCode} data:${data}")
                if (statusCode == 0) {
                    cont.resume(true)
                } else {
                    cont.resume(false)
                }
            }

        }

        /**
         * 设置证书文件路径
         */
        suspend fun setCerPath(deviceId: String? = null, srvPath: String? = null, cerPath: String, p7bPath: String? = null) = suspendCoroutine<Boolean> {
            Watch.setCerPath(deviceId, srvPath, cerPath, p7bPath, SetCerPathCallback(it))
        }

        class SetCallback(private val paramItem: Pair<String, String>, private val settingValue: Any?, private val cont: Continuation<Pair<Boolean, JSONObject?>>) : ServiceCallback {

            override fun onResult(statusCode: Int, data: String) {
                // The label includes the value, e.g. "X settingValue:1", so the log shows what was
                // sent.
                val ret = parseCallback(statusCode, data, paramItem.second + " settingValue:" + settingValue)
                if (ret.first) {
                    // Empty data on success resumes with null; otherwise the data is parsed as a
                    // JSON object.
                    cont.resume(Pair(true, if (TextUtils.isEmpty(data)) null else JSONObject(data)))
                } else {
                    val errorJsonObject = JSONObject()
                    errorJsonObject.put("ERROR_MSG", ret.second)
                    cont.resume(Pair(false, errorJsonObject))
                }
            }

        }


        suspend fun set(deviceId: String, paramItem: Pair<String, String>, settingValue: Any?) = suspendCoroutine<Pair<Boolean, JSONObject?>> {
            // The value is always sent as text: a JSONObject becomes its JSON string and null
            // becomes "null".
            Watch.set(deviceId, paramItem.first, settingValue.toString(), SetCallback(paramItem, settingValue, it))
        }


        /**
         * query接口
         */
        class QueryCallback(private val paramItem: Pair<JSONObject, String>, private val cont: Continuation<Pair<Boolean, Any?>>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String) {
                val ret = parseCallback(statusCode, data, paramItem.second, paramItem.first.toString())
                if (ret.first) {
                    // Every successful query's data is parsed as a JSON object before the item
                    // decides the shape of the result.
                    val json = JSONObject(data)
                    when (paramItem) {
                        hwQ_languageAndUnit, hwQ_notificationTrustList, hwQ_workoutData,
                        hwQ_heartRateInterval, hwQ_maxHeartRateAlarm, hwQ_minHeartRateAlarm,
                        hwQ_bloodOxygenAlarm, hwQ_BTLostReminderSwitch,
                        hwQ_dailyHealthData, hwQ_historyHealthData, hwQ_bloodPressure,
                        hwQ_temperatureData, hwQ_ecgData,
                        -> {//直接返回jsonobject
                            cont.resume(Pair(true, json))
                        }
                        hwQ_autoLightScreen, hwQ_sedentaryReminderSwitch,
                        hwQ_maxHeartRate, hwQ_TRUSleepSwitch, hwQ_continueMeasureHeartRateSwitch,
                        hwQ_bloodOxygenSwitch, hwQ_wearStatus, hwQ_chargeStatus,
                        hwQ_sleepStatus, hwQ_exerciseStatus, hwQ_notificationPushSwitch,
                        -> {
                            // The value under the item key goes through toString before parsing,
                            // so both 1 and "1" give 1; e.g. {"wearStatus":1} resumes with (true,
                            // 1).
                            cont.resume(Pair(true, Integer.parseInt(json.get(paramItem.item()).toString())))
                        }
                        hwQ_batteryLevel -> {
                            // The level is posted to liveDeviceBattery before the caller is
                            // resumed.
                            val battery = Integer.parseInt(json.getString(paramItem.item()))
                            BaseService.liveDeviceBattery.postValue(battery)
                            cont.resume(Pair(true, battery))
                        }
                        hwQ_userBasicInfo -> {
                            // Returns only the nested object under "userBasicInfo", not the whole
                            // reply.
                            cont.resume(Pair(true, json.getJSONObject(hwQ_userBasicInfo.item())))
                        }
                        else -> {
                            // Reached by any pair that is not one of the constants above; it still
                            // counts as success and returns the whole reply.
                            LogKit.e(TAG, "注意有未处理的类型${paramItem}")
                            cont.resume(Pair(true, json))
                        }
                    }

                } else {
                    val errorJsonObject = JSONObject()
                    errorJsonObject.put("ERROR_MSG", ret.second)
                    cont.resume(Pair(false, errorJsonObject))
                }
            }

        }

        suspend fun query(deviceId: String, paramItem: Pair<JSONObject, String>) = suspendCoroutine<Pair<Boolean, Any?>> {
            Watch.query(deviceId, paramItem.first.toString(), paramItem.second, QueryCallback(paramItem, it))
        }

    }

    /**
     * Kept so the previous receiver can be unregistered on the next connect or on destroy.
     */
    private var receiver: ConnectDeviceReceiver? = null
    /**
     * Set only by connect; disconnectDevice reads its deviceId.
     */
    private var connectingDevice: PlatformSupportDevice? = null
    var bindingDeviceJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        // The watchdog coroutine starts once per service creation, in the service's scope.
        scope.launch { activeWatchDogForConnection() }
    }

    override fun onDestroy() {
        receiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun connect(device: PlatformSupportDevice, isReconnect: Boolean) {
        // The old receiver is dropped first so only one receiver listens for ACTION_CONNECT at a
        // time.
        receiver?.let { unregisterReceiver(it) }
        connectingDevice = device
        // Registered before Watch.connect is called, so a broadcast sent in answer to the connect
        // call finds a receiver.
        receiver = ConnectDeviceReceiver(ACTION_CONNECT, this, device, isReconnect).also { registerReceiver(this, it, ACTION_CONNECT) }
        liveConnectingDeviceState.postValue(ConnectingDeviceSubject.ConnectingValue)
        // A missing MAC is passed as "".
        Watch.connect(this, device.mac.orEmpty(), ACTION_CONNECT)
    }

    fun connectSavedDevice() {
        DeviceConfigMMKV.deviceInfo?.let { connect(it, true) }
    }

    /** Called from the connection broadcast: runs the two binding steps in one job. */
    fun onConnectionResult(connected: Boolean, deviceInfo: PlatformSupportDevice, isReconnect: Boolean) {
        // Each result replaces bindingDeviceJob; the earlier job is not cancelled here.
        bindingDeviceJob = scope.launch { bindDevice2Steps(connected, deviceInfo, isReconnect) }
    }

    suspend fun syncPersonalInfoToDevice() {
        // Nothing is sent when no user is stored.
        val user = UserConfigMMKV.user ?: return
        set(hwSet_userBasicInfo, jsonObjectOf("userBasicInfo" to jsonObjectOf(
            "height" to user.height, "weight" to user.weight, "birthday" to user.birthday, "gender" to user.sex)))
    }

    /** Drops the link; a new device that could not be bound is also removed from the watch list. */
    suspend fun disconnectDevice(isReconnect: Boolean) {
        // Before any connect this is null, so the disconnect gets "" and the delete gets null.
        val deviceId = connectingDevice?.deviceId
        Watch.disconnect(deviceId.orEmpty())
        // A reconnect keeps the device on the watch list; only a new device is deleted.
        if (!isReconnect) deleteDeviceByDeviceId(deviceId)
    }
}

/**
 * getString throws when there is no "item" key; every pair built by q has one.
 */
fun Pair<JSONObject, String>.item(): String = first.getString("item")

/**
 * For a JSONObject without ERROR_MSG, optString gives "" rather than null, so the fallback is not
 * reached; a non-JSON result falls back to toString, so null gives "null".
 */
fun Pair<Boolean, Any?>.error(): String = (second as? JSONObject)?.optString("ERROR_MSG") ?: second.toString()

/**
 * Throws NumberFormatException unless the result is integer text, e.g. for a JSONObject result or
 * null.
 */
fun Pair<Boolean, Any?>.intResult(): Int = second.toString().toInt()
