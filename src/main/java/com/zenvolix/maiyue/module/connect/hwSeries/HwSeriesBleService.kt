package com.zenvolix.maiyue.module.connect.hwSeries

import android.text.TextUtils
import com.zenvolix.maiyue.entity.HwDeviceConnect
import com.zenvolix.maiyue.module.connect.BaseService
import com.huawei.health.industry.client.callback.ServiceCallback
import com.jstudio.jkit.LogKit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

class HwSeriesBleService {

    companion object {

        private class GetDeviceListCallback(private val cont: Continuation<List<HwDeviceConnect>>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String) {
                parseCallback(statusCode, data, "获取已配对设备列表")
                // Only status 0 is parsed; any other status resumes with an empty list, the same
                // result as having no paired devices.
                if (statusCode == 0) {
                    val list = mutableListOf<HwDeviceConnect>()
                    val jsonArray = JSONArray(data)
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)

                        val connectionStatus = obj.getInt("connectionStatus")
                        val deviceId = obj.getString("deviceId")
                        val deviceName = obj.getString("deviceName")
                        val mac = obj.getString("mac")
                        val softwareVersion = obj.getString("softwareVersion")

                        // 只保留字段完整的设备
                        if (!deviceId.isNullOrEmpty() && !deviceName.isNullOrEmpty() && !mac.isNullOrEmpty() && !softwareVersion.isNullOrEmpty()) {
                            // connectionStatus is stored as its decimal string, so 1 becomes "1".
                            val model = HwDeviceConnect(deviceId, deviceName, mac, connectionStatus.toString(), softwareVersion)
                            list.add(model)
                        }

                    }
                    // The continuation is resumed once, after the whole array has been filtered.
                    cont.resume(list)
                } else {
                    cont.resume(emptyList())
                }

            }

        }

        /**
         * Suspends until the SDK callback resumes the continuation.
         */
        suspend fun getDeviceList() = suspendCoroutine<List<HwDeviceConnect>> {
            Watch.queryDeviceList(GetDeviceListCallback(it))
        }

        /**
         * Returns the last matching deviceId, or "" when no paired device has this MAC.
         */
        suspend fun getDeviceIdByMac(mac: String): String {
            var deviceId = ""
            getDeviceList().forEach {
                if (it.mac == mac) {
                    deviceId = it.deviceId
                }
            }
            return deviceId
        }

        private class DeleteDeviceByDeviceIdCallback(private val cont: Continuation<Boolean>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String?) {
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
            // This makes two SDK round trips, a list query and then a delete. An unknown MAC
            // reaches the delete call as "".
            return deleteDeviceByDeviceId(getDeviceIdByMac(mac))
        }

        /**
         * true表示成功 ，false表示失败，string表示失败信息
         */
        private class FactoryResetCallback(private val cont: Continuation<Pair<Boolean, String>>) : ServiceCallback {
            /**
             * Any failure becomes (false, message); success always carries an empty message.
             */
            override fun onResult(statusCode: Int, data: String) {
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
                val ret = parseCallback(statusCode, data, paramItem.second + " settingValue:" + settingValue)
                if (ret.first) {
                    // Success with an empty payload resumes with null instead of parsing an empty
                    // string.
                    cont.resume(Pair(true, if (TextUtils.isEmpty(data)) null else JSONObject(data)))
                } else {
                    // Failures carry the message from parseCallback under "ERROR_MSG", so callers
                    // read errors and results from the same Pair shape.
                    val errorJsonObject = JSONObject()
                    errorJsonObject.put("ERROR_MSG", ret.second)
                    cont.resume(Pair(false, errorJsonObject))
                }
            }

        }


        suspend fun set(deviceId: String, paramItem: Pair<String, String>, settingValue: Any?) = suspendCoroutine<Pair<Boolean, JSONObject?>> {
            // A null settingValue is sent as the text "null".
            Watch.set(deviceId, paramItem.first, settingValue.toString(), SetCallback(paramItem, settingValue, it))
        }


        /**
         * query接口
         */
        class QueryCallback(private val paramItem: Pair<JSONObject, String>, private val cont: Continuation<Pair<Boolean, Any?>>) : ServiceCallback {
            override fun onResult(statusCode: Int, data: String) {
                val ret = parseCallback(statusCode, data, paramItem.second, paramItem.first.toString())
                if (ret.first) {
                    val json = JSONObject(data)
                    // Pair equality compares the JSONObject by reference, so a branch matches only
                    // when the caller passes one of the hwQ_ constants itself, not a copy built
                    // from the same fields.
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
                            // These queries answer with one field, named by item(), whose value is
                            // turned into an Int.
                            cont.resume(Pair(true, Integer.parseInt(json.get(paramItem.item()).toString())))
                        }
                        hwQ_batteryLevel -> {
                            val battery = Integer.parseInt(json.getString(paramItem.item()))
                            // postValue can be called from any thread, so the battery level can be
                            // published from inside the callback.
                            BaseService.liveDeviceBattery.postValue(battery)
                            cont.resume(Pair(true, battery))
                        }
                        hwQ_userBasicInfo -> {
                            cont.resume(Pair(true, json.getJSONObject(hwQ_userBasicInfo.item())))
                        }
                        else -> {
                            LogKit.e(TAG, "注意有未处理的类型${paramItem}")
                        }
                    }

                } else {
                    val errorJsonObject = JSONObject()
                    errorJsonObject.put("ERROR_MSG", ret.second)
                    cont.resume(Pair(false, errorJsonObject))
                }
            }

        }

        /**
         * The query JSON is sent as its string form, and the second element is passed along with
         * it.
         */
        suspend fun query(deviceId: String, paramItem: Pair<JSONObject, String>) = suspendCoroutine<Pair<Boolean, Any?>> {
            Watch.query(deviceId, paramItem.first.toString(), paramItem.second, QueryCallback(paramItem, it))
        }

    }

}
