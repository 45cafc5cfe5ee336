/*
 * Sends commands and queries for a W-series device through the server's HTTP API, and keeps
 * results in the device and user MMKV stores. Binding runs connectDevice, which matches the device
 * on the server and posts progress values to BaseService.liveConnectingDeviceState; only then is
 * the config saved. Each remote-control method first sets the shared isFamilyDevice flag and then
 * calls buildParams, which reads that flag to choose between the family device's IMEI and the
 * bound device's IMEI. It then posts the map to /device/send/command. The recharge and white-list
 * helpers build their URLs or query maps from the same two IMEI sources, and a few pure filters
 * classify contacts by their state fields.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.entity.AlertAndWSeriesSetting
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.entity.CardActiveStatus
import com.zenvolix.maiyue.entity.DeviceInfoData
import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.WSeriesDeviceSetting
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.fSeries.saveConfig
import com.zenvolix.maiyue.module.connect.wSeries.connectDevice as matchDevice
import com.zenvolix.maiyue.network.ResultBodyData
import com.zenvolix.maiyue.network.getData
import com.zenvolix.maiyue.network.getList
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.network.postForData
import com.zenvolix.maiyue.network.postForResult
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.network.toResultData
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.TimeKit
import java.util.Calendar
import kotlinx.coroutines.coroutineScope
import rxhttp.tryAwait

/**
 * Being a singleton, isFamilyDevice and connectingDeviceInfo are shared by every caller of these
 * methods.
 */
object WSeriesNetworkService {
    // 厂商
    private const val FACTORY = "Y001"

    /**
     * Only buildParams reads this. Every command method assigns it before building params, and the
     * value stays until the next assignment, so building params without setting it reuses the
     * previous command's target.
     */
    private var isFamilyDevice = false

    // 正在连接的设备
    var connectingDeviceInfo: PlatformSupportDevice? = null

    // 在服务器上匹配设备; a match the server refuses is a failed one
    private suspend fun connectDeviceBlock(deviceInfo: PlatformSupportDevice) = runCatching { matchDevice(deviceInfo) }.getOrDefault(false)

    // 构建下发指令的参数, 家庭设备使用家庭设备的 imei
    private fun buildParams(cmd: String, vararg params: String): HashMap<String, Any?> {
        // Example: buildParams("103", "1") with isFamilyDevice false gives cmd=103,
        // factory=FACTORY, imei=wSeriesDeviceIMEI and params holding ["1"]. The imei entry is null
        // when the chosen source has no IMEI.
        return HashMap<String, Any?>().apply {
            this["cmd"] = cmd
            this["factory"] = FACTORY
            this["imei"] =
                (if (isFamilyDevice) DeviceConfigMMKV.familyWSeriesSettings?.imei else DeviceConfigMMKV.wSeriesDeviceIMEI)
            // Stores the vararg Array<String> itself, keeping the caller's argument order.
            this["params"] = params
        }
    }


    // 连接成功后保存配置
    suspend fun bindDevice(deviceInfo: PlatformSupportDevice): Boolean {
        // connectDevice already posts its own progress and failure values, so on false this method
        // only returns.
        if (connectDevice(deviceInfo)) {
            // The config is saved only after the server match succeeds, so a failed match leaves
            // the stored config untouched. State 139 is posted after saveConfig returns.
            saveConfig(deviceInfo)
            BaseService.liveConnectingDeviceState.postValue(139)
            return true
        }
        return false
    }

    suspend fun disconnectDevice() {
        // The unbind sync runs first and reads the IMEI from the store, so it happens before
        // clearConfig runs. Value 201 is posted last.
        DeviceConfigMMKV.syncUnbindStateToCloud(imei = DeviceConfigMMKV.wSeriesDeviceIMEI)
        DeviceConfigMMKV.clearConfig()
        BaseService.liveConnectingDeviceState.postValue(201)
    }

    private suspend fun connectDevice(
        deviceInfo: PlatformSupportDevice,
    ): Boolean = coroutineScope {

        // Set before the match and kept on failure, so it names the last device attempted, not
        // necessarily a connected one.
        connectingDeviceInfo = deviceInfo

        // 连接阶段
        BaseService.liveConnectingDeviceState.postValue(BaseService.ConnectingDeviceSubject.ConnectingValue)
        // connectDeviceBlock wraps the imported top-level connectDevice in runCatching; it is
        // aliased as matchDevice so it does not clash with this private method. A thrown exception
        // and a false result therefore both arrive here as false.
        val connectRet = connectDeviceBlock(deviceInfo = deviceInfo)
        if (!connectRet) {
            // On failure the exception state follows ConnectingValue, and bindDevice skips saving.
            BaseService.liveConnectingDeviceState.postValue(BaseService.ConnectingDeviceSubject.ConnectExceptionValue)
            return@coroutineScope false
        }

        return@coroutineScope true
    }


    // 获取提醒设置与设备信息, 并缓存设备设置
    suspend fun getAlertAndDeviceInfo(): AlertAndWSeriesSetting {
        // Fetches the user's config as a raw JSON string keyed by uid. The uid entry is null in
        // the map when no user is stored.
        val alert = getData<String>(
            "/user/config/query",
            hashMapOf("uid" to UserConfigMMKV.user?.uid)
        )

        LogKit.i(javaClass.simpleName, alert)
        // The same JSON is parsed twice, once into the device setting and once into the alert
        // config, so both types read their fields from one response.
        val set = JsonKit.getInstance().fromJson(alert, WSeriesDeviceSetting::class.java)
        val alertConfig = JsonKit.getInstance().fromJson(alert, AlertConfig::class.java)

        // Device info is looked up by the bound IMEI only; this method ignores isFamilyDevice.
        val devInfoData = getData<DeviceInfoData>(
            "/device/getByUuid",
            hashMapOf("uuid" to DeviceConfigMMKV.wSeriesDeviceIMEI)
        )
        // Overwrites the parsed setting's battery, position, imei, phl and update time with the
        // device record. These values therefore come from /device/getByUuid, not from the user
        // config.
        set.electric = devInfoData.electric
        // Missing coordinates become -1.0 rather than null, so readers of the cached setting test
        // for that value.
        set.lat = devInfoData.lat ?: -1.0
        set.lon = devInfoData.lon ?: -1.0
        set.imei = devInfoData.imei
        set.phl = devInfoData.phl

        set.updateTime = devInfoData.updateTime
        // Cached after all device fields are merged. The cache and the returned pair hold the same
        // set object.
        DeviceConfigMMKV.wSeriesSettings = set
        BaseService.liveDeviceBattery.postValue(devInfoData.electric)
        return AlertAndWSeriesSetting(alertConfig, set)
    }


    // ==================================== 远程控制 ====================================

    /**
     * 102 设置亲情号码
     */
    suspend fun setFamilyPhoneNum(vararg numbers: String, isFamilyDevice: Boolean = false): Boolean {
        // Each number becomes one params element in the given order. A call with no numbers sends
        // cmd 102 with an empty params array.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("102", *numbers)
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 103 遥控
     * 103,1 定位一次
     * 103,2 重启
     * 103,3 关机
     * 103,4 恢复出厂设置
     * 103,5 立即测心率
     * 103,6 立即测血压
     * 103,7 语音留言
     * 103,8 立即搜索wifi
     * 103,9 响铃
     * 103,10 立即测量体温
     * 103,11 立即测量血氧
     * 103,12 立即测量步数
     */
    suspend fun locateImmediately(isFamilyDevice: Boolean = false): Boolean {
        // Every 103 method follows this shape: set the flag, build cmd 103 with one sub-code,
        // post, and map a null from tryAwait (a failed request) to false. Only the sub-code
        // differs.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("103", "1")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun restart(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("103", "2")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun remoteShutdown(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 远程关机
        return postRequest(
            "/device/send/command",
            buildParams("103", "3")
        ).toResultData<Boolean>().tryAwait() ?: false
    }



    suspend fun resetSetting(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 恢复出厂设置
        return postRequest(
            "/device/send/command",
            buildParams("103", "4")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun measureHrImmediately(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 立即测心率
        return postRequest(
            "/device/send/command",
            buildParams("103", "5")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun measureBpImmediately(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 立即测量血压
        return postRequest(
            "/device/send/command",
            buildParams("103", "6")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun sendVoiceMessage(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 语音留言
        return postRequest(
            "/device/send/command",
            buildParams("103", "7")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun searchWifi(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("103", "8")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun startRing(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 响铃 指令：103,9
        return postRequest(
            "/device/send/command",
            buildParams("103", "9")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun measureTempImmediately(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 立即测量体温
        return postRequest(
            "/device/send/command",
            buildParams("103", "10")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun measureSpo2hImmediately(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 立即测量血氧
        return postRequest(
            "/device/send/command",
            buildParams("103", "11")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun measureStepImmediately(isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 立即测量步数
        return postRequest(
            "/device/send/command",
            buildParams("103", "12")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 104 语音提醒设置
     */
    suspend fun voiceRemindSetting(vararg pair: String, isFamilyDevice: Boolean = false): Boolean {
        // pair is forwarded as-is, so the caller decides how many strings cmd 104 receives and in
        // what order.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("104", *pair)
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * Int arguments are turned into decimal strings by templates, e.g. mode 2 becomes params
     * ["2"].
     */
    suspend fun remindModeSetting(mode: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 105 设置提醒模式
        return postRequest(
            "/device/send/command",
            buildParams("105", "$mode")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun setLocateFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // 106 设置自动定位的周期(分钟)
        return postRequest(
            "/device/send/command",
            buildParams("106", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 107 设置步数的上传周期
     * @param minute  上传周期(分钟)
     */
    suspend fun setStepUploadFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        // Like the other period setters, minute is sent as a decimal string with no range check,
        // so 0 or negative values pass through unchanged.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("107", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 108 设置低电量提醒
     * @param value  提醒的电量值
     */
    suspend fun setLowBatteryRemindValue(value: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("108", "$value")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 109 轨迹记录开关
     */
    suspend fun setTrackRecordSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        // enable is sent as given; nothing here limits it to 0 or 1.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("109", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 110 步数记录开关
     */
    suspend fun setStepRecordSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("110", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 111 GPS 开关
     */
    suspend fun setGpsSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("111", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 112 心率测量开关
     */
    suspend fun setHrMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("112", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 113 血压测量开关
     */
    suspend fun setBpMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("113", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 114 血氧测量开关
     */
    suspend fun setSpo2hMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("114", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 115 睡眠监测开关
     */
    suspend fun setSleepMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("115", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 116 摔倒检测开关
     */
    suspend fun setFallMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("116", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 117 睡眠时间段
     * @param startTime     开始时间
     * @param endTime     结束时间
     */
    suspend fun setSleepTimeRange(startTime: String, endTime: String, isFamilyDevice: Boolean = false): Boolean {
        // Start goes first and end second. Both strings are sent unchecked, so the caller must
        // supply the format the device expects.
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("117", startTime, endTime)
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 118 设置血氧上传周期
     * @param minute    上传周期(分钟)
     */
    suspend fun setSpo2hUploadFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("118", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 119 天气
     */
    suspend fun setWeather(weatherInfo: Array<String>): Boolean {
        // Forced to false, so weather always goes to the bound device's IMEI, and the flag stays
        // false for later calls that read it.
        this.isFamilyDevice = false
        LogKit.i(javaClass.simpleName, "sendWeatherInfo")
        return postRequest(
            "/device/send/command",
            buildParams("119", *weatherInfo)
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 121 语音提醒回复开关
     */
    suspend fun setVoiceRemindReplySwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("121", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 122 设置健康数据阈值
     */
    suspend fun setHealthDataThreshold(threshold: IntArray, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // Each threshold is stringified in array order, e.g. intArrayOf(100, 60) gives params
        // ["100", "60"]. An empty array sends no params.
        return postRequest(
            "/device/send/command",
            buildParams("122", *threshold.map { "$it" }.toTypedArray())
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 123 设置身体数据
     */
    suspend fun setBodyData(value: IntArray, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // Uses the same conversion as the threshold command: one decimal string per element, in
        // order.
        return postRequest(
            "/device/send/command",
            buildParams("123", *value.map { "$it" }.toTypedArray())
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 124 电子围栏
     */
    suspend fun setFence(fenceNo: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("124", "$fenceNo")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 125 sos短信开关
     */
    suspend fun setSosMessageSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("125", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 128 通话限制
     */
    suspend fun setCallLimit(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("128", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 130 来电回复模式设置
     */
    suspend fun setCallReplyMode(mode: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("130", "$mode")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 131 sos 重复提醒次数
     */
    suspend fun setSOSRepeatRemindCount(count: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("131", "$count")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 132 短信上传开关
     */
    suspend fun messageUploadSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("132", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 133 查询话费或流量
     */
    suspend fun queryPhoneChargesOrFlow(operator: Int, type: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        // Sends two params, operator first and type second. The Boolean only reports whether the
        // command was accepted; the queried charges are not returned here.
        return postRequest(
            "/device/send/command",
            buildParams("133", "$operator", "$type")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    /**
     * 135 设置目标步数
     * @param goal      目标步数
     */
    suspend fun setStepGoal(goal: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("135", "$goal")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 141 血压上传的时间间隔
     * @param minute      间隔时间
     */
    suspend fun setBpUploadFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("141", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 142 体温上传的时间间隔
     * @param minute      间隔时间
     */
    suspend fun setTempUploadFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("142", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 143 心率上传的时间间隔
     * @param minute      间隔时间
     */
    suspend fun setHrUploadFrequency(minute: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("143", "$minute")
        ).toResultData<Boolean>().tryAwait() ?: false
    }


    /**
     * 144 体温测量开关
     */
    suspend fun setTempMeasureSwitch(enable: Int, isFamilyDevice: Boolean = false): Boolean {
        this.isFamilyDevice = isFamilyDevice
        return postRequest(
            "/device/send/command",
            buildParams("144", "$enable")
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    suspend fun sendTextMessage(content: String, isFamilyDevice: Boolean = false): Boolean {
        // content is sent as the only param, unmodified.
        this.isFamilyDevice = isFamilyDevice
        // 150 发送文本消息
        return postRequest(
            "/device/send/command",
            buildParams("150", content)
        ).toResultData<Boolean>().tryAwait() ?: false
    }

    // ==================================== 远程控制（结束） ====================================
    // ==================================== 充值套餐 ====================================

    // 查询 SIM 卡激活状态
    suspend fun getCardActiveStatus(imei: String?): CardActiveStatus? = imei?.takeIf { it.isNotEmpty() }?.let {
        // Returns null without a request when imei is null or empty. A failed request also yields
        // null through tryAwait, so callers cannot tell the two cases apart.
        getRequest(
            "/recharge/order/sim/state/${it}",
            hashMapOf()
        ).toResultData<CardActiveStatus>().tryAwait()
    }


    // 激活 SIM 卡
    suspend fun activateCard(imei: String?) {
        // Only null is skipped here; an empty string still goes into the URL path. The response
        // data is discarded.
        if (imei == null) return
        postForData<Any>(
            "/recharge/order/active/order/${imei}",
            hashMapOf()
        )
    }



    // ==================================== 充值套餐 ====================================

    fun hasPendingDeleteWhiteListTask(list: List<FSeriesWhiteListContact>?): Boolean {
        // A contact counts as a pending delete when state, delete_state and delete_request are 0,
        // 0 and 1. A null list gives false because null != null is false.
        return list?.firstOrNull { it.state == 0 && it.delete_state == 0 && it.delete_request == 1 } != null
    }

    fun hasPendingAddWhiteListTask(list: List<FSeriesWhiteListContact>?): Boolean {
        // Same test with delete_request 0, so a single contact matches at most one of these two
        // checks.
        return list?.firstOrNull { it.state == 0 && it.delete_state == 0 && it.delete_request == 0 } != null
    }

    fun canDeleteThisMonth(contacts: List<FSeriesWhiteListContact>?): Boolean {
        // Builds the current year and month as yyyy-MM text for an exact string comparison with
        // delete_month.
        val curYearMonth = TimeKit.toPatternString(Calendar.getInstance().timeInMillis, "yyyy-MM")
        // Returns false as soon as any contact has this month as its delete_month. A null or empty
        // list returns true.
        return contacts?.firstOrNull { curYearMonth == it.delete_month } == null
    }

    /**
     * Same guard as getCardActiveStatus: a null or empty imei gives null without a request, and a
     * failed request also gives null.
     */
    suspend fun shouldShowWhiteList(imei: String?): String? = imei?.takeIf { it.isNotEmpty() }?.let {
        getRequest(
            "/device/qeury/number",
            hashMapOf("imei" to it)
        ).toResultData<String>().tryAwait()
    }

    suspend fun addWhiteListContact(
        phoneNumber: String,
        remark: String,
        isFamilyDevice: Boolean = false
    ): ResultBodyData<Any> {
        // The IMEI goes in the URL path. It is chosen by the parameter, not the shared flag, and a
        // null IMEI is written into the path as the text null.
        return postForResult<Any>(
            "/device/add/address/book/${if (isFamilyDevice) DeviceConfigMMKV.familyWSeriesSettings?.imei else DeviceConfigMMKV.wSeriesDeviceIMEI}",
            hashMapOf("phone" to phoneNumber, "remark" to remark)
        )
    }


    // 删除参数是联系人电话的集合
    suspend fun deleteWhiteListContact(contacts: List<FSeriesWhiteListContact>, isFamilyDevice: Boolean = false): ResultBodyData<Any> {
        // A contact without whitenumber is sent as "000". For example, numbers "123" and null give
        // phones ["123", "000"], so the list always has one entry per contact.
        val ids = contacts.map { it.whitenumber ?: "000" }
        return postForResult<Any>(
            "/device/del/address/book/${if (isFamilyDevice) DeviceConfigMMKV.familyWSeriesSettings?.imei else DeviceConfigMMKV.wSeriesDeviceIMEI}",
            hashMapOf("phones" to ids)
        )
    }

    // 获取设备当前所有白名单联系人
    suspend fun queryAllWhiteListContact(isFamilyDevice: Boolean = false): List<FSeriesWhiteListContact> {
        // Unlike add and delete, this passes the IMEI as the imei query entry rather than in the
        // path.
        return getList<FSeriesWhiteListContact>(
            "/device/query/address/book",
            hashMapOf("imei" to if (isFamilyDevice) DeviceConfigMMKV.familyWSeriesSettings?.imei else DeviceConfigMMKV.wSeriesDeviceIMEI)
        )
    }

    // 过滤掉已删除(delete_month 不为空)的联系人
    fun queryValidWhiteListContact(list: List<FSeriesWhiteListContact>?): List<FSeriesWhiteListContact> {
        // A null list yields a new empty mutable list. Otherwise the result is a new mutable list
        // of the contacts whose delete_month is null or empty.
        return list?.filter { it.delete_month.isNullOrEmpty() }?.toMutableList()
            ?: mutableListOf()
    }
}
