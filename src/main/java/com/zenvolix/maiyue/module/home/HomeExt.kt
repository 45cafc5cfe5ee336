/*
 * Collects the home screen's device, health-card and navigation logic as top-level and extension
 * functions. They share state through the UserConfigMMKV, DeviceConfigMMKV and AppConfigMMKV
 * stores and through BaseService.liveConnectingDeviceState, where 139 is the connected state.
 * Network loaders build a parameter map from the stored user and selected family id. They then
 * either read only the cache or ask the network and fall back to the cache, and push the result
 * into views or a HomeDataModuleAdapter. Device helpers branch on the saved ProductType to
 * reconnect, open settings, unbind or start sport. listenDeviceState links the connection and sync
 * LiveData to a status icon and calls syncData whenever the connection reaches 139.
 */
package com.zenvolix.maiyue.module.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.amap.api.location.AMapLocation
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.HandleScanResultCommonFragment
import com.zenvolix.maiyue.entity.CardModule
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.entity.SportTargetDuration
import com.zenvolix.maiyue.entity.UserBasicInfo
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.entity.WarningCardInfo
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import com.zenvolix.maiyue.module.connect.unbindASeries
import com.zenvolix.maiyue.module.connect.unbindGSeries
import com.zenvolix.maiyue.module.connect.unbindHwSeries
import com.zenvolix.maiyue.module.connect.unbindSSeries
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesBleService
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesNetworkService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesNetworkService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesBleService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesDeviceSettingActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.module.data.bf.BloodFatsDataSummaryActivity
import com.zenvolix.maiyue.module.data.bp.BloodPressureDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.bs.BloodSugarDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.heart.HeartDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.sleep.SleepDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.spo2h.Spo2hDataSummaryActivity
import com.zenvolix.maiyue.module.data.sport.SportDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.temperature.TemperatureDataSummaryXtActivity
import com.zenvolix.maiyue.module.data.weight.WeightDataSummaryXtActivity
import com.zenvolix.maiyue.module.home.main.ChooseConnectTypeDialog
import com.zenvolix.maiyue.module.home.main.HomeDataModuleAdapter
import com.zenvolix.maiyue.module.home.main.HomeXtFragment
import com.zenvolix.maiyue.module.home.sport.SelectSportTypeDialogByDevice
import com.zenvolix.maiyue.module.home.sport.TrainingActivity
import com.zenvolix.maiyue.module.launch.SetPersonalInfoActivity
import com.zenvolix.maiyue.module.login.LoginXtActivity
import com.zenvolix.maiyue.module.relative.BindRelativeActivity
import com.zenvolix.maiyue.module.settings.SettingsActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getCacheOnly
import com.zenvolix.maiyue.network.getData
import com.zenvolix.maiyue.network.getDataAsync
import com.zenvolix.maiyue.network.getListAsync
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.network.postForResult
import com.zenvolix.maiyue.network.toResultArray
import com.zenvolix.maiyue.network.toResultBody
import com.zenvolix.maiyue.network.toResultData
import com.zenvolix.maiyue.tools.createScaleFontSpan
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.getCurrentLocation
import com.zenvolix.maiyue.tools.newAlertDialog
import com.zenvolix.maiyue.worker.WorkerController
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.toMD5
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.skydoves.elasticviews.ElasticButton
import com.evmero.protocol.model.enums.EFunctionStatus
import com.zenvolix.maiyue.R
import kotlinx.coroutines.coroutineScope
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * For HwSeries, GSeries, SSeries and ASeries, asks the matching BLE service to reconnect the saved
 * device, but skips the call when the state already reads 139. FSeries, JiAifSeries and WSeries
 * get no link attempt: 139 is posted straight away. A null or any other saved type does nothing.
 */
fun doReconnectLogic() {
    when (DeviceConfigMMKV.savedProductType) {
        ProductType.HwSeries -> {
            if (BaseService.liveConnectingDeviceState.value != 139) {
                HwSeriesBleService.reconnectSavedDevice()
            }
        }
        ProductType.FSeries -> {
            // postValue delivers on the main thread later, so code that reads
            // liveConnectingDeviceState.value right after this call can still see the old state.
            BaseService.liveConnectingDeviceState.postValue(139)
        }
        ProductType.JiAifSeries -> {
            BaseService.liveConnectingDeviceState.postValue(139)
        }
        ProductType.GSeries -> {
            if (BaseService.liveConnectingDeviceState.value != 139) {
                GSeriesBleService.reconnectSavedDevice()
            }
        }
        ProductType.SSeries -> {
            if (BaseService.liveConnectingDeviceState.value != 139) {
                SSeriesBleService.reconnectSavedDevice()
            }
        }
        ProductType.ASeries -> {
            if (BaseService.liveConnectingDeviceState.value != 139) {
                ASeriesBleService.reconnectSavedDevice()
            }
        }
        ProductType.WSeries -> {
            BaseService.liveConnectingDeviceState.postValue(139)
        }
        else -> {

        }
    }
}

/**
 * Returns without touching any view when no user is stored or no family is selected. requireView
 * throws if the fragment has no view, so call this only between the fragment's view creation and
 * destruction. With fetchCache true it reads only the cached response. Otherwise it asks the
 * network and reads the cache if the network fails.
 */
suspend fun HomeXtFragment.getWarningCardInfo(fetchCache: Boolean = false): Unit = coroutineScope {
    val user = UserConfigMMKV.user ?: return@coroutineScope
    val familyUserId = UserConfigMMKV.selectedFamilyId ?: return@coroutineScope
    val map = HashMap<String, Any?>()
    map["mainUserId"] = user.uid
    map["familyUserId"] = familyUserId

    // tryAwait turns a failed request or a missing cache entry into null instead of throwing,
    // which the null check below relies on.
    val result = if (fetchCache) {
        getCacheOnly("/user/home/getHealthBox", map).toResultData<WarningCardInfo>().tryAwait()
    } else {
        getDataAsync<WarningCardInfo>(
            "/user/home/getHealthBox",
            map,
            true,
            true,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).tryAwait()
    }

    // A miss on the cache-only read leaves the card as it was. Only a failed network-plus-cache
    // read hides it. So a cache pass followed by a network pass hides the card only when both give
    // nothing.
    if (result == null) {
        if (!fetchCache)
            requireView().findViewById<View>(R.id.homeHealthStatusLayout).gone()
        return@coroutineScope
    }

    requireView().findViewById<View>(R.id.homeHealthStatusLayout).visible()

    // Any healthStatus other than these four, null included, matches no branch. The layout is
    // still shown, with the previous background, colours and texts, and only the date line below
    // is refreshed.
    when (result.healthStatus) {
        "NONE" -> {
            // NONE and NORMAL set a fixed level text and fall back to a string resource for the
            // title when riskInterpret is null. The three warning levels below have no such
            // fallback.
            requireView().findViewById<ShapeableImageView>(R.id.homeHealthStatusBg)
                .setImageResource(R.drawable.gradient_xt_health_card_status_none_bg)
            requireView().findViewById<TextView>(R.id.homeHealthStatusDate).setTextColor(R.color.text_1.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setTextColor(R.color.text_1.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setText(R.string.not_detect_yet)
            requireView().findViewById<TextView>(R.id.homeHealthStatusTitle).text =
                result.riskInterpret ?: R.string.no_analysis_yet.forString()
            requireView().findViewById<ElasticButton>(R.id.homeHealthStatusPortrait)
                .setBackgroundResource(R.drawable.shape_round_gray_bg)
        }

        "NORMAL" -> {
            requireView().findViewById<ShapeableImageView>(R.id.homeHealthStatusBg)
                .setImageResource(R.drawable.gradient_xt_health_card_status_normal_bg)
            requireView().findViewById<TextView>(R.id.homeHealthStatusDate).setTextColor(R.color.label_normal.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setTextColor(R.color.label_normal.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setText(R.string.no_abnormal)
            requireView().findViewById<TextView>(R.id.homeHealthStatusTitle).text =
                result.riskInterpret ?: R.string.no_abnormal_issue.forString()
            requireView().findViewById<ElasticButton>(R.id.homeHealthStatusPortrait)
                .setBackgroundResource(R.drawable.shape_round_green_bg)
        }

        "LOW" -> {
            requireView().findViewById<ShapeableImageView>(R.id.homeHealthStatusBg)
                .setImageResource(R.drawable.gradient_xt_health_card_status_warning_1_bg)
            requireView().findViewById<TextView>(R.id.homeHealthStatusDate).setTextColor(R.color.label_7.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setTextColor(R.color.label_7.forColor())
            if (!result.riskList.isNullOrEmpty()) {
                // Joins the risk names with "; ", e.g. ["a", "b", "c"] gives "a; b; c". The empty
                // check is needed because reduce throws on an empty list. When the list is null or
                // empty, the level text keeps whatever it showed before.
                requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).text = result.riskList?.reduce { a, b ->
                    "$a; $b"
                }
            }
            requireView().findViewById<TextView>(R.id.homeHealthStatusTitle).text = result.riskInterpret
            requireView().findViewById<ElasticButton>(R.id.homeHealthStatusPortrait)
                .setBackgroundResource(R.drawable.shape_round_yellow_bg)
        }

        "MIDDLE" -> {
            requireView().findViewById<ShapeableImageView>(R.id.homeHealthStatusBg)
                .setImageResource(R.drawable.gradient_xt_health_card_status_warning_2_bg)
            requireView().findViewById<TextView>(R.id.homeHealthStatusDate).setTextColor(R.color.label_warning.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setTextColor(R.color.label_warning.forColor())
            if (!result.riskList.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).text = result.riskList?.reduce { a, b ->
                    "$a; $b"
                }
            }
            requireView().findViewById<TextView>(R.id.homeHealthStatusTitle).text = result.riskInterpret
            requireView().findViewById<ElasticButton>(R.id.homeHealthStatusPortrait)
                .setBackgroundResource(R.drawable.shape_round_orange_bg)
        }

        "HIGH" -> {
            requireView().findViewById<ShapeableImageView>(R.id.homeHealthStatusBg)
                .setImageResource(R.drawable.gradient_xt_health_card_status_warning_3_bg)
            requireView().findViewById<TextView>(R.id.homeHealthStatusDate).setTextColor(R.color.label_error.forColor())
            requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).setTextColor(R.color.label_error.forColor())
            if (!result.riskList.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).text = result.riskList?.reduce { a, b ->
                    "$a; $b"
                }
            }
            requireView().findViewById<TextView>(R.id.homeHealthStatusTitle).text = result.riskInterpret
            requireView().findViewById<ElasticButton>(R.id.homeHealthStatusPortrait)
                .setBackgroundResource(R.drawable.shape_round_red_bg)
        }
    }

    requireView().findViewById<TextView>(R.id.homeHealthStatusLevel).requestFocus()

    // With a date the line reads as the current_state label, a space, then the date. Without one
    // it is the label alone.
    if (!result.riskAssessmentDate.isNullOrEmpty()) {
        requireView().findViewById<TextView>(R.id.homeHealthStatusDate).text =
            "${R.string.current_state.forString()} ${result.riskAssessmentDate}"
    } else {
        requireView().findViewById<TextView>(R.id.homeHealthStatusDate).text = R.string.current_state.forString()
    }
}

/**
 * Returns before launching anything when no user is stored. The coroutine runs in the activity's
 * rxLifeScope, so it ends with the activity.
 */
fun CommonActivity.uploadUserLocation() {
    val user = UserConfigMMKV.user ?: return
    rxLifeScope.launch {
        val location = getCurrentLocation()
        // Any error code other than success stops here, before the stored location or the server
        // is updated.
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) {
            return@launch
        }
        // The coordinates are saved locally before the upload starts, so AppConfigMMKV is updated
        // even if the upload then fails.
        AppConfigMMKV.updateLocation(location.latitude, location.longitude)
        val map = HashMap<String, Any?>()
        // Both ids are the logged-in user's uid, not the selected family id used by the home
        // loaders.
        map["familyUserId"] = user.uid
        map["mainUserId"] = user.uid
        map["lat"] = location.latitude.toFloat()
        map["lon"] = location.longitude.toFloat()
        // The first bound-model flag that is true, in this order, picks the id. F, JiAiF and W
        // series hash the IMEI, and G, S and A series hash the MAC. A null deviceInfo or field
        // gives null, and no bound flag gives an empty string.
        map["uuid"] = when {
            DeviceConfigMMKV.isFSeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.imei?.toMD5()
            }
            DeviceConfigMMKV.isGSeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.mac?.toMD5()
            }
            DeviceConfigMMKV.isSSeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.mac?.toMD5()
            }
            DeviceConfigMMKV.isASeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.mac?.toMD5()
            }
            DeviceConfigMMKV.isJiAiFSeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.imei?.toMD5()
            }
            DeviceConfigMMKV.isWSeriesModelBound -> {
                DeviceConfigMMKV.deviceInfo?.imei?.toMD5()
            }
            else -> ""
        }
        // The response is not read, so a failed upload has no effect here beyond what
        // postForResult does itself.
        postForResult<Any>(
            "/geography/fence/upload/location",
            map,
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
        )
    }
}

/**
 * 立即开启同步
 */
fun syncData(hasTimeLimit: Boolean) {
    // Passes the saved product type, which may be null, straight through. listenDeviceState calls
    // this with true each time the connection state becomes 139.
    WorkerController.syncNow(DeviceConfigMMKV.savedProductType, hasTimeLimit)
}

/**
 * A missing user or an empty uid leads to login. A profile with height, weight or m62 exactly 0.0,
 * or with no birthday, leads to SetPersonalInfoActivity. Only a complete profile opens
 * HomeXtActivity, with isFromGuidance under the extra "arg1".
 */
fun navigateToHome(context: Context, isFromGuidance: Boolean = false) {
    val user = UserConfigMMKV.user
    if (user == null || user.uid.isEmpty()) {
        context.startActivity(Intent(context, LoginXtActivity::class.java))
        return
    }
    if (
        user.height == 0.0
        || user.weight == 0.0
        || user.m62 == 0.0
        || user.birthday.isNullOrEmpty()
    ) {
        context.startActivity(Intent(context, SetPersonalInfoActivity::class.java))
    } else {
        context.startActivity(
            Intent(context, HomeXtActivity::class.java).apply {
                putExtra("arg1", isFromGuidance)
            }
        )
    }
}

/**
 * Uses the same cache-only or network-then-cache choice as getWarningCardInfo, with fixed
 * fetchHealth and visible flags. It returns early when no user or no selected family is stored.
 */
suspend fun getDataModuleList(adapter: HomeDataModuleAdapter, fetchCache: Boolean = false): Unit = coroutineScope {
    val user = UserConfigMMKV.user ?: return@coroutineScope
    val familyUserId = UserConfigMMKV.selectedFamilyId ?: return@coroutineScope

    val map = HashMap<String, Any?>()
    map["fetchHealth"] = true
    map["visible"] = 1
    map["mainUserId"] = user.uid
    map["familyUserId"] = familyUserId

    val list = if (fetchCache) {
        getCacheOnly("/user/home/getHealthCards", map).toResultArray<CardModule>().tryAwait()
    } else {
        getListAsync<CardModule>(
            "/user/home/getHealthCards",
            map,
            true,
            true,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).tryAwait()
    }

    // The list is passed as it is, null included when the request or cache read fails. Unlike the
    // warning card, nothing here skips the update on failure.
    adapter.setData(list)
}

// 任务达成率
suspend fun getTarget(statusTextView: TextView?): Unit = coroutineScope {
    // Returns with no request when no family is selected. The date is today's local date formatted
    // as yyyy-MM-dd.
    val familyUserId = UserConfigMMKV.selectedFamilyId ?: return@coroutineScope
    val map = HashMap<String, Any?>()
    map["date"] =
        System.currentTimeMillis().toPatternString("yyyy-MM-dd") // 日期
    map["measureItemType"] = "sport_single"
    map["uid"] = familyUserId

    // await, unlike tryAwait elsewhere in this file, lets a failed request throw out to the
    // caller's coroutine.
    val result = getRequest(
        "/sport/data/user/week/target",
        map,
        enableCache = true,
    ).toResultBody<SportTargetDuration>().await()
    // A missing data block counts as 0 minutes for both values, which leads to the no-record text
    // below.
    val duration = result.data?.sportDuration ?: 0
    val target = result.data?.targetDuration ?: 0

    when (DeviceConfigMMKV.savedProductType) {
        // FSeries and JiAifSeries leave the text view untouched, so it keeps whatever it showed
        // before.
        ProductType.FSeries, ProductType.JiAifSeries -> {

        }
        else -> {
            // The text is cleared, then built from spans. With duration 30 and target 150 it reads
            // "30" min "/" "150" min, a newline, then the weekly label, with both numbers 1.4x
            // larger. With target 0 the "/150 min" part is left out. With duration 0 only the
            // no-record text is shown, whatever the target is.
            statusTextView?.apply {
                text = ""
                if (duration > 0) {
                    append(duration.toString().createScaleFontSpan(1.4f))
                    append(R.string.minute.forString())
                    if (target > 0) {
                        append("/")
                        append(target.toString().createScaleFontSpan(1.4f))
                        append(R.string.minute.forString())
                    }
                    append("\n")
                    append(R.string.sport_duration_this_week.forString())
                } else {
                    append(R.string.no_exercise_record.forString())
                }
            }
        }
    }
}


fun Activity.toModuleDetail(cardModule: CardModule) {
    // With no card data the current time stands in as recordTime for the screens that take one.
    val recordTime = cardModule.cardData?.recordTime ?: System.currentTimeMillis()
    // An unknown or null cardType opens nothing. The four screens opened through showContent also
    // get whether the card has data. Weight takes recordTime before that flag, while Temperature
    // and SpO2 take it after.
    when (cardModule.cardType) {
        "Heart" -> {
            startActivity(Intent(this, HeartDataSummaryXtActivity::class.java))
        }
        "BloodSugar" -> {
            startActivity(Intent(this, BloodSugarDataSummaryXtActivity::class.java))
        }
        "BloodPressure" -> {
            startActivity(Intent(this, BloodPressureDataSummaryXtActivity::class.java))
        }
        "BloodLipids" -> {
            BloodFatsDataSummaryActivity.showContent(this, cardModule.cardData != null)
        }
        "Sleep" -> {
            startActivity(Intent(this, SleepDataSummaryXtActivity::class.java))
        }
        "Temperature" -> {
            TemperatureDataSummaryXtActivity.showContent(
                this,
                cardModule.cardData != null,
                recordTime
            )
        }
        "SpO2" -> {
            Spo2hDataSummaryActivity.showContent(this, cardModule.cardData != null, recordTime)
        }
        "Weight" -> {
            WeightDataSummaryXtActivity.showContent(
                this,
                recordTime,
                cardModule.cardData != null
            )
        }
        "Exercise" -> {
            startActivity(Intent(this, SportDataSummaryXtActivity::class.java))
        }
    }
}

/**
 * A stored true target flag goes straight to startSport without a request. Otherwise the flag is
 * fetched and stored, so later calls skip the network once it is set. While it stays unset, the
 * user is sent to target settings instead.
 */
fun CommonActivity.onStartSportLogic() {
    rxLifeScope.launch {
        if (UserConfigMMKV.isTargetFlagSet) {
            startSport()
        } else {
            val user = UserConfigMMKV.user ?: return@launch
            val data = getData<UserBasicInfo>(
                "/user/info/getBasic",
                hashMapOf("uid" to user.uid),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
            UserConfigMMKV.isTargetFlagSet = data.targetFlag == 1
            if (!UserConfigMMKV.isTargetFlagSet) {
                SettingsActivity.openTargetSettings(this@onStartSportLogic, false)
            } else {
                startSport()
            }
        }
    }
}

/**
 * Once connected, FSeries is refused, SSeries only shows a message, and ASeries opens the sport
 * picker directly. Every other type, null included, must report multSportModel SUPPORT in
 * GSeriesBleService.liveFunctionState. A null function state counts as unsupported.
 */
fun CommonActivity.startSport() {
    // The connected check runs before any product-specific branch, so every sport entry point
    // first needs state 139 (connected). If it is not connected, the only offer is to open the
    // device list.
    if (BaseService.liveConnectingDeviceState.value != 139) {
        newAlertDialog(
            R.string.need_to_connect_device_for_sport,
            {
                startActivity(Intent(this, MyDeviceActivity::class.java))
            },
            positiveText = R.string.to_connect
        )
        return
    }
    when (DeviceConfigMMKV.savedProductType) {
        ProductType.FSeries -> {
            newAlertDialog(
                R.string.current_device_not_support_sport,
                {
                    startActivity(Intent(this, MyDeviceActivity::class.java))
                },
                positiveText = R.string.bind_other_device
            )
        }
        ProductType.SSeries -> {
            newAlertDialog(R.string.start_sport_mode_on_s_device)
        }
        ProductType.ASeries -> {
            // STYLE_NO_FRAME with the dialog theme is applied before show, the same way as for the
            // other dialogs in this file.
            SelectSportTypeDialogByDevice().also {
                it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                it.setOnSelectSportTypeBlock { code, sportName ->
                    TrainingActivity.startSport(this, code, sportName)
                }
                it.show(this.supportFragmentManager, null)
            }
        }
        else -> {
            val function = GSeriesBleService.liveFunctionState.value
            if (function?.multSportModel != EFunctionStatus.SUPPORT) {
                newAlertDialog(
                    R.string.current_device_not_support_sport,
                    {
                        startActivity(Intent(this, MyDeviceActivity::class.java))
                    },
                    positiveText = R.string.bind_other_device
                )
                return
            }
            SelectSportTypeDialogByDevice().also {
                it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                it.setOnSelectSportTypeBlock { code, sportName ->
                    GSeriesBleService.stopSportMode()
                    TrainingActivity.startSport(this, code, sportName)
                }
                it.show(this.supportFragmentManager, null)
            }
        }
    }
}

/**
 * Both observers are bound to this fragment's lifecycle. LiveData sends the current value when an
 * observer becomes active, so an existing 139 calls syncData(true) again each time the fragment
 * starts.
 */
fun CommonFragment.listenDeviceState(connectingView: View, syncingView: View, iconImage: ImageView) {
    BaseService.liveConnectingDeviceState.observe(this) {
        when (it) {
            // 连接中
            BaseService.ConnectingDeviceSubject.ConnectingValue -> {
                syncingView.invisible()
                connectingView.visible()
                iconImage.setImageResource(R.drawable.ic_device_not_connected)
            }
            // 已连接
            139 -> {
                connectingView.invisible()
                syncingView.invisible()
                iconImage.setImageResource(R.drawable.ic_device_connected)
                syncData(true)
            }
            // 134, ConnectExceptionValue, 137 and 201 (in the else branch) are all handled the
            // same way. Both views are hidden, and the error icon is shown only when a product
            // type is saved, otherwise the not-connected icon. Any other value leaves the views
            // unchanged.
            134, BaseService.ConnectingDeviceSubject.ConnectExceptionValue, 137 -> {
                connectingView.invisible()
                syncingView.invisible()
                if (DeviceConfigMMKV.savedProductType != null)
                    iconImage.setImageResource(R.drawable.ic_device_connect_error)
                else {
                    connectingView.invisible()
                    syncingView.invisible()
                    iconImage.setImageResource(R.drawable.ic_device_not_connected)
                }
            }
            else -> {
                if (it == 201) {
                    connectingView.invisible()
                    syncingView.invisible()
                    if (DeviceConfigMMKV.savedProductType != null)
                        iconImage.setImageResource(R.drawable.ic_device_connect_error)
                    else {
                        connectingView.invisible()
                        syncingView.invisible()
                        iconImage.setImageResource(R.drawable.ic_device_not_connected)
                    }
                }
            }
        }
    }
    // 同步中
    WorkerController.liveSyncState.observe(this) {
        // Sync updates are ignored unless the connection reads 139, so a sync event cannot replace
        // the connecting or error icon. Sync state 3 restores the connected icon, and every other
        // value shows the syncing view and icon.
        if (BaseService.liveConnectingDeviceState.value == 139) {
            if (it == 3) {
                syncingView.invisible()
                iconImage.setImageResource(R.drawable.ic_device_connected)
            } else {
                syncingView.visible()
                iconImage.setImageResource(R.drawable.ic_device_syncing_data)
            }
        }
    }
}

/**
 * A ready connected device opens that product's settings screen. With no saved type, the user
 * chooses one of three binding flows. With a saved but not-ready device, an offline dialog is
 * shown.
 */
fun HandleScanResultCommonFragment.onClickDeviceIcon() {
    val savedType = DeviceConfigMMKV.savedProductType
    if (DeviceConfigMMKV.isConnectedDeviceReady) {
        when (savedType) {
            ProductType.GSeries -> {
                GSeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.SSeries -> {
                SSeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.FSeries -> {
                FSeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.JiAifSeries -> {
                JiAiFSeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.ASeries -> {
                ASeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.HwSeries -> {
                HwSeriesDeviceSettingsActivity.goSetting(supportActivity)
            }
            ProductType.WSeries -> {
                WSeriesDeviceSettingActivity.goSetting(supportActivity)
            }
            else -> {

            }
        }
    } else {
        if (savedType == null) {
            ChooseConnectTypeDialog().also {
                it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                it.setOnBindHuaweiBlock {
                    AddNewDeviceActivity.bindNewDeviceManually(supportActivity)
                }
                it.setOnBindMySelfBlock {
                    DeviceScanQRCodeActivity.scanAndBindDirectly(supportActivity)
                }
                it.setOnBindFamilyBlock {
                    BindRelativeActivity.bindRelativeViaIMEI(supportActivity)
                }
                it.show(this.parentFragmentManager, null)
            }
        } else {
            // The positive button unbinds the saved type and starts a new binding through
            // clearAndBindNewDevice.
            this.newAlertDialog(
                R.string.detect_device_offline_options,
                positiveAction = {
                    clearAndBindNewDevice(savedType)
                },
                negativeAction = {

                },
                positiveText = R.string.connect_new_device,
                cancelText = R.string.reconnect_last_device
            )
        }
    }
}

/**
 * 清除最后一次连接的设备并重新连接和绑定新设备
 *
 * 用户在绑定设备的情况下点击连接新设备
 */
fun CommonFragment.clearAndBindNewDevice(unbindType: ProductType) {
    // Opening AddNewDeviceActivity comes after the unbind or disconnect call inside the same
    // block, so it runs only when that step returns without throwing. The last two lambdas show
    // and dismiss a progress dialog around the work.
    rxLifeScope.execute({
        when (unbindType) {
            ProductType.GSeries -> {
                unbindGSeries()
            }
            ProductType.SSeries -> {
                unbindSSeries()
            }
            ProductType.ASeries -> {
                unbindASeries()
            }
            // FSeries, JiAifSeries and WSeries only call disconnectDevice on their network
            // service. The BLE series call their unbind functions.
            ProductType.FSeries -> {
                FSeriesNetworkService.disconnectDevice()
            }
            ProductType.JiAifSeries -> {
                JiAiFSeriesNetworkService.disconnectDevice()
            }
            ProductType.HwSeries -> {
                unbindHwSeries()
            }
            ProductType.WSeries -> {
                WSeriesNetworkService.disconnectDevice()
            }
            else -> {

            }
        }
        AddNewDeviceActivity.bindNewDeviceManually(supportActivity)
    },
        null,
        {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        }
    )
}

/**
 * Returns null when no user is stored. tryAwait also gives null when the request fails, so callers
 * cannot tell those two cases apart.
 */
suspend fun fetchVipStatus(): VipInfoEntity? {
    val user = UserConfigMMKV.user ?: return null
    return getRequest(
        "/user/info/get/vip/info/" + user.uid,
        hashMapOf(),
        enableCache = true
    )
        .toParser(object : ResultBodyDataParser<VipInfoEntity>() {})
        .tryAwait()
}
