/*
 * Pulls recent health records from the connected watch over BLE and uploads them to the server in
 * batches, one batch per data type, as a WorkManager job. doWork queries the types in a fixed
 * order: temperature, blood pressure, then fitness, SpO2 and heart rate, then ECG. Each query uses
 * a time window from checkSynchronizationTime, and zero readings are dropped before the rest
 * become MeasureData lists for batchCommit. batchCommit posts a batch and, only when the server
 * accepts it, stores the window's end as that type's sync timestamp in DeviceConfigMMKV, which
 * becomes the next window's start. Progress goes out through WorkerController.liveSyncState, and
 * refresh events go out on EventBus when any batch was accepted.
 */
package com.zenvolix.maiyue.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenvolix.maiyue.entity.Ecg
import com.zenvolix.maiyue.entity.HeartGradeEnum
import com.zenvolix.maiyue.entity.HwBP
import com.zenvolix.maiyue.entity.HwECG
import com.zenvolix.maiyue.entity.HwFitness
import com.zenvolix.maiyue.entity.HwHealthData
import com.zenvolix.maiyue.entity.HwHeartRate
import com.zenvolix.maiyue.entity.HwSpo2
import com.zenvolix.maiyue.entity.HwTW
import com.zenvolix.maiyue.entity.MeasureData
import com.zenvolix.maiyue.event.RefreshDataModule
import com.zenvolix.maiyue.event.RefreshHomeModule
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.maiyue.network.ResultBodyParser
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.jsonObjectOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * All state kept between runs lives in the per-type DeviceConfigMMKV timestamps; the class itself
 * holds only the fixed list of daily data types.
 */
class HwSeriesDataSyncingWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Order matters: the daily loop sends these strings to the device as dataType, and the
     * response-side when matches them by index 0, 1 and 2, so renaming or reordering must stay in
     * step with the sport/spo2/heart_rate mapping in doWork.
     */
    private val  dataTypeArray = arrayOf("fitness", "spo2", "heartRate")
    
    /**
     * 核查同步范围
     */
    private fun checkSynchronizationTime(syncTimeType: String): Pair<Long, Long> {
        // Stored timestamps are per-type keys in seconds; an unknown key reads as 0 and is treated
        // the same as never synced.
        var startTimestamp = when (syncTimeType) {
            "spo2" -> DeviceConfigMMKV.hwSyncTimestampSpo2h
            "tw" -> DeviceConfigMMKV.hwSyncTimestampTW
            "bp" -> DeviceConfigMMKV.hwSyncTimestampBP
            "heart_rate" -> DeviceConfigMMKV.hwSyncTimestampHeartRate
            "sport" -> DeviceConfigMMKV.hwSyncTimestampSport
            "heart_ecg" -> DeviceConfigMMKV.hwSyncTimestampEcg
            else -> 0L
        }
        // Seconds, to match the stored timestamps and the bounds sent to the device.
        val currentTime = System.currentTimeMillis() / 1000
        if (startTimestamp <= 0) { // 没有同步记录
            LogKit.i(javaClass.simpleName, "WorkManager同步Hw手表数据,无记录的同步时间数据")
            // A type with no stored time looks back 28800 seconds, which is eight hours.
            startTimestamp = currentTime - 28800
        }
        
        // 限制最多每次同步的范围是一天
        var diff = currentTime - startTimestamp
        // Example: a last sync 100000 s ago gives diff 100000, so the start becomes now − 82800, a
        // 23-hour window, and anything older is not queried.
        if (diff >= 86400) {
            LogKit.i(javaClass.simpleName, "WorkManager同步Hw手表数据,同步时间差距超过24小时"+diff)
            startTimestamp = currentTime - (86400 - 3600)
        }
        // 结果必须大于一分钟
        if (diff <= 60) {
            LogKit.i(javaClass.simpleName, "WorkManager同步Hw手表数据,同步时间差距太短"+diff)
            // This check still uses the diff from before the 24-hour cap, so it only fires for a
            // stored start within the last 60 s or one in the future (negative diff). For example,
            // a stored now − 30 becomes now − 120, which widens the window to two minutes.
            startTimestamp = currentTime - 2 * 60
        }

        // Recomputed from the adjusted start, so the pair returned is simply (startTimestamp,
        // currentTime): first is the query start, and second is the end that batchCommit stores on
        // success.
        diff = currentTime - startTimestamp
        LogKit.i(javaClass.simpleName, "WorkManager同步Hw手表数据,$syncTimeType"+"上次同步时间"+startTimestamp+" -当前时间"+currentTime+" = "+diff)
        return (currentTime - diff) to currentTime
    }

    /**
     * Returns success whenever the pass runs to the end, even if nothing was found or uploaded.
     * Failure comes only from a missing or non-139 connection state, or from an exception thrown
     * out of any step, which also skips the types not yet queried.
     */
    override fun doWork(): Result {
        // 标记是否有数据上传成功
        var uploadSuccess = false;
        // Gives up unless the connection state is 139 (connected). Nothing is queried or uploaded
        // otherwise, and the sync state is not changed.
        val connectionState = BaseService.liveConnectingDeviceState.value ?: return Result.failure()
        if (connectionState != 139) {
            return Result.failure()
        }
        // Set before any query, so it marks when a sync was attempted, not when one succeeded.
        WorkerController.lastSyncTime = System.currentTimeMillis()
        // Posts 2 before the queries; 3 is posted once they end, on both the success path and the
        // exception path.
        WorkerController.liveSyncState.postValue(2)

        // runBlocking lets the suspend batchCommit calls run from this synchronous doWork,
        // blocking the worker thread until every type is done.
        return runBlocking {
            val syncResult = try {
                // 00.体温
                val twTimeStamp = checkSynchronizationTime("tw")
                // query gives a pair: first tells whether the device answered, and second carries
                // the payload, which is expected to be a JSONObject.
                HwSeriesBleService.query(HwSeriesBleService.hwQ_temperatureData, jsonObjectOf(
                    "startTime" to twTimeStamp.first,
                    "endTime" to twTimeStamp.second
                )).apply {
                    if (first) {
                        // A payload of any other type makes this cast throw; the outer catch then
                        // fails the whole run, and the later types are not queried.
                        val dataObject = second as JSONObject
                        val resultList = mutableListOf<MeasureData>()
                        val javaType = object : TypeToken<HwHealthData<HwTW>>() {}.type
                        // A parse error is logged and becomes null, so this type uploads nothing
                        // and its timestamp stays put, while the run goes on to the next type.
                        val hwData = try {
                            Gson().fromJson<HwHealthData<HwTW>>(
                                dataObject.toString(),
                                javaType
                            )
                        } catch (e: Exception) {
                            LogKit.e("fromJson解析失败", e)
                            null
                        }
                        hwData?.dataList?.forEach {
                            val bodyTemperature = it.bodyTemperature
                            val skinTemperature = it.skinTemperature
                            // 0为无效数据, 丢弃
                            if (bodyTemperature > 0) {
                                // Only body temperature is uploaded. Each record's startTime, on
                                // the same seconds scale as the query bounds, is multiplied by
                                // 1000.
                                val measureData = MeasureData(
                                    recordTime =  it.startTime * 1000,
                                    value1 = bodyTemperature
                                )
                                resultList.add(measureData)
                            }
                        }
                        // twTimeStamp.second is the query end; it becomes the new temperature
                        // start only if the server accepts the batch.
                        if (batchCommit(resultList, "tw", twTimeStamp.second)) {
                            uploadSuccess = true;
                        }
                    }
                }
                
                // 01.血压
                val bpTimestamp = checkSynchronizationTime("bp")
                HwSeriesBleService.query(HwSeriesBleService.hwQ_bloodPressure, jsonObjectOf(
                    "startTime" to bpTimestamp.first,
                    "endTime" to bpTimestamp.second
                )).apply {
                    if (first) {
                        val dataObject = second as JSONObject
                        val resultList = mutableListOf<MeasureData>()
                        val javaType = object : TypeToken<HwHealthData<HwBP>>() {}.type
                        val hwData = try {
                            Gson().fromJson<HwHealthData<HwBP>>(dataObject.toString(), javaType)
                        } catch (e: Exception) {
                            LogKit.e("fromJson解析失败", e)
                            null
                        }
                        hwData?.dataList?.forEach {
                            val systolic = it.systolic.toDouble()
                            val diastolic = it.diastolic.toDouble()
                            val sphygmus = it.sphygmus.toDouble()
                            // 0为无效数据, 丢弃
                            if (systolic > 0 && diastolic > 0) {
                                // Note the order: value1 carries diastolic and value2 systolic. A
                                // record with either value at 0 is dropped.
                                val measureData = MeasureData(
                                    recordTime = it.startTime * 1000,
                                    value1 = diastolic,
                                    value2 = systolic
                                )
                                resultList.add(measureData)
                            }
                        }
                        if (batchCommit(resultList, "bp", bpTimestamp.second)) {
                            uploadSuccess = true;
                        }
                    }
                }
                
                // 运动 & 血氧 & 心率
                dataTypeArray.forEach { dataType ->
                    // 根据查询的类型, 决定同步时间记录的类型
                    val measureType = when (dataType) {
                        "fitness" -> "sport"
                        "spo2" -> "spo2"
                        "heartRate" -> "heart_rate"
                        else -> ""
                    }
                    // The timestamp key comes from the mapping above, so heartRate reads
                    // heart_rate. The key used for the upload comes from the response instead.
                    val timeStamp = checkSynchronizationTime(measureType)
                    // Each type is queried alone, with a one-element dataType array, so each
                    // response holds a single type.
                    HwSeriesBleService.query(HwSeriesBleService.hwQ_dailyHealthData, jsonObjectOf(
                        "startTime" to timeStamp.first,
                        "endTime" to timeStamp.second,
                        "dataType" to JSONArray().put(dataType)
                    )).apply {
                        if (first) {
                            val dataObject = second as JSONObject
                            val resultList = mutableListOf<MeasureData>()
                            // This shadows the outer measureType and is set from the response's
                            // dataType. If that matches none of the three entries, it stays empty,
                            // batchCommit returns false at once and no timestamp is stored.
                            var measureType = ""
                            // getString throws when the key is absent, which ends the run through
                            // the outer catch.
                            when (dataObject.getString("dataType")) {
                                dataTypeArray[0] -> {
                                    measureType = "sport"
                                    val javaType = object : TypeToken<HwHealthData<HwFitness>>() {}.type
                                    val hwData = try {
                                        Gson().fromJson<HwHealthData<HwFitness>>(
                                            dataObject.toString(), javaType
                                        )
                                    } catch (e: Exception) {
                                        LogKit.e("fromJson解析失败", e)
                                        null
                                    }
                                    hwData?.dataList?.forEach {
                                        val step = it.step.toDouble()
                                        val calorie = it.calorie.toDouble()
                                        val distance = it.distance.toDouble()
                                        // 0为无效数据, 丢弃
                                        if (!(step > 0 || calorie > 0 || distance > 0)) return@forEach
                                        resultList.add(
                                            MeasureData(
                                                recordTime = it.startTime * 1000,
                                                value1 = step,
                                                value2 = calorie,
                                                value3 = distance
                                            )
                                        )
                                    }
                                }
                                dataTypeArray[1] -> {
                                    measureType = "spo2"
                                    val javaType = object : TypeToken<HwHealthData<HwSpo2>>() {}.type
                                    val hwData = try {
                                        Gson().fromJson<HwHealthData<HwSpo2>>(
                                            dataObject.toString(), javaType
                                        )
                                    } catch (e: Exception) {
                                        LogKit.e("fromJson解析失败", e)
                                        null
                                    }
                                    hwData?.dataList?.forEach {
                                        val spo2h = it.spo2.toDouble()
                                        // 0为无效数据, 丢弃
                                        if (!(spo2h > 0)) return@forEach
                                        resultList.add(
                                            MeasureData(
                                                recordTime = it.startTime * 1000,
                                                value1 = it.spo2.toDouble()
                                            )
                                        )
                                    }
                                }
                                dataTypeArray[2] -> {
                                    measureType = "heart_rate"
                                    val javaType = object : TypeToken<HwHealthData<HwHeartRate>>() {}.type
                                    val hwData = try {
                                        Gson().fromJson<HwHealthData<HwHeartRate>>(
                                            dataObject.toString(), javaType
                                        )
                                    } catch (e: Exception) {
                                        LogKit.e("fromJson解析失败", e)
                                        null
                                    }
                                    hwData?.dataList?.forEach {
                                        val heartRate = it.heartRate.toDouble()
                                        // 0为无效数据, 丢弃
                                        if (!(heartRate > 0)) return@forEach
                                        resultList.add(
                                            MeasureData(
                                                recordTime = it.startTime * 1000,
                                                value1 = it.heartRate.toDouble(),
                                            )
                                        )
                                    }
                                }
                            }
    
                            // timeStamp.second is this iteration's own query end, so each of the
                            // three types advances its own key independently of the others.
                            if (batchCommit(resultList, measureType, timeStamp.second)) {
                                uploadSuccess = true;
                            }
                        }
                    }
                }
                
                // 09.心电
                val ecgTimestamp = checkSynchronizationTime("heart_ecg")
                HwSeriesBleService.query(HwSeriesBleService.hwQ_ecgData, jsonObjectOf(
                    "startTime" to ecgTimestamp.first,
                    "endTime" to ecgTimestamp.second
                )).apply {
                    if (first) {
                        val dataObject = second as JSONObject
                        val javaType = object : TypeToken<HwHealthData<HwECG>>() {}.type
                        val hwData = try {
                            Gson().fromJson<HwHealthData<HwECG>>(dataObject.toString(), javaType)
                        } catch (e: Exception) {
                            LogKit.e("fromJson解析失败", e)
                            null
                        }
                        hwData?.dataList?.forEach {
                            // A record with no waveform list produces no upload at all.
                            it.ecgDataList?.let { ecgDataList ->
                                val ecgPointList =
                                    ArrayList<Float>(ecgDataList.size)
                                // Each raw point is divided by 1000 as a float, and the list is
                                // then stored as JSON in originSign.
                                ecgDataList.forEach { fl ->
                                    ecgPointList.add(fl.toFloat() / 1000)
                                }
                                val ecg = Ecg()
                                ecg.apply {
                                    startTime = it.startTime * 1000L
                                    endTime = it.endTime * 1000L
                                    type = 10
                                    frequency = 500
                                    drawFrequency = 500
                                    duration = 60
                                    leadSign = 0
                                    rate = 0.0
                                    avgHeartRate = it.avgHeartRate.toDouble()
                                    originSign = JsonKit.parseToJson(ecgPointList)
                                    filterSignals = null
                                    result = null
                                    avgQt = 0.0
                                    avgResRate = 0.0
                                    // Only a value equal to exactly one of these single bits maps
                                    // to its grade. A combined value such as 0x03, or 0, falls
                                    // through to NORMAL.
                                    ecgResult =
                                        when (it.arrhyInfo) {
                                            0x01L -> HeartGradeEnum.SINUS_RHYTHM.gradeCode
                                            0x02L -> HeartGradeEnum.ATRIAL_PREMATURE_BEATS.gradeCode
                                            0x04L -> HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.gradeCode
                                            0x08L -> HeartGradeEnum.AF.gradeCode
                                            0x10L -> HeartGradeEnum.HIGH_RATE.gradeCode
                                            0x20L -> HeartGradeEnum.LOW_RATE.gradeCode
                                            0x40L -> HeartGradeEnum.UNCERTAINTY.gradeCode
                                            0x80L -> HeartGradeEnum.NOISE.gradeCode
                                            else -> HeartGradeEnum.NORMAL.gradeCode
                                        }
                                }
    
                                // Each ECG record is uploaded as its own one-item batch carrying
                                // the serialized Ecg in object1. Every accepted batch stores the
                                // same ecgTimestamp.second.
                                val resultList = mutableListOf<MeasureData>()
                                // The uid on the item is the selected family id, while batchCommit
                                // adds the logged-in user's uid at the batch level.
                                val measureData = MeasureData(
                                    measureItemType = "heart_ecg",
                                    recordTime = ecg.startTime,
                                    object1 = JsonKit.parseToJson(ecg),
                                    measureMode = 11,
                                    uid = UserConfigMMKV.selectedFamilyId
                                )
                                resultList.add(measureData)
                                if (batchCommit(resultList, "heart_ecg", ecgTimestamp.second)) {
                                    uploadSuccess = true;
                                }
                            }
                        }
                    }
                }
                
                // 同步成功时刷新界面
                if (uploadSuccess) {
                    // Reached only when at least one batch of any type was accepted; a run that
                    // finds nothing skips the finish state and both refresh events.
                    WorkerController.liveSyncState.postValue(WorkerController.SYNC_STATE_FINISH)
                    EventBus.getDefault().post(RefreshHomeModule())
                    EventBus.getDefault().post(RefreshDataModule())
                }
                Result.success()
            } catch (e: Exception) {
                // Any exception not caught by a per-type parse try lands here, including cast and
                // JSON key errors and anything thrown by query or batchCommit.
                LogKit.e(javaClass.simpleName, "WorkManager同步Hw手表数据 失败")
                LogKit.e(javaClass.simpleName, e)
                Result.failure()
            }
            // The try is used as an expression, so this runs after either branch, and syncResult
            // holds the Result chosen there.
            WorkerController.liveSyncState.postValue(3)
            syncResult
        }
    }

    /**
     * Returns true only when the server gave a parsable result. An empty type, an empty list, no
     * logged-in user or a failed upload returns false and leaves the stored timestamp as it was.
     */
    private suspend fun batchCommit(data: List<MeasureData>, measureType: String, currentTime: Long): Boolean {
        // An empty type comes from a daily response whose dataType matched no entry.
        if (measureType.isEmpty()) return false
        // 列表为空也要结束
        if (data.isEmpty()) {
            return false
        }
        val uid = UserConfigMMKV.user?.uid ?: return false
        val body = HashMap<String, Any>()
        body["measureDataList"] = data
        body["measureItemType"] = measureType
        body["series"] = "huawei"
        body["uid"] = uid

        // Each timeout is 30 s. tryAwait yields null instead of throwing when the request or
        // parsing fails, and the null check below relies on that.
        val resultBody = postRequest("/measure/uploadBatch", body).connectTimeout(30000L)
            .readTimeout(30000L).writeTimeout(30000L)
            .toParser(object : ResultBodyParser<Any>() {}).tryAwait()
        // The whole list is logged as JSON on every upload, whether it succeeded or not.
        LogKit.i(javaClass.simpleName, "WorkManager同步Hw手表数据 服务端上报 $measureType 结果:${resultBody != null}  内容:"+Gson().toJson(data))
        // Only an accepted batch moves the sync time on; a failed one keeps the old start, so its
        // records are queried and uploaded again next time.
        if (resultBody == null) return false
        // Every type doWork passes here has a branch, and each writes the key
        // checkSynchronizationTime reads for that type, so the next window starts at this query
        // end.
        when (measureType) {
            "spo2" -> {
                DeviceConfigMMKV.hwSyncTimestampSpo2h = currentTime
            }
            "tw" -> {
                DeviceConfigMMKV.hwSyncTimestampTW = currentTime
            }
            "bp" -> {
                DeviceConfigMMKV.hwSyncTimestampBP = currentTime
            }
            "heart_rate" -> {
                DeviceConfigMMKV.hwSyncTimestampHeartRate = currentTime
            }
            "sport" -> {
                DeviceConfigMMKV.hwSyncTimestampSport = currentTime
            }
            "heart_ecg" -> {
                DeviceConfigMMKV.hwSyncTimestampEcg = currentTime
            }
        }
        // resultBody is non-null at this point, so this returns true.
        return resultBody != null
    }
}
