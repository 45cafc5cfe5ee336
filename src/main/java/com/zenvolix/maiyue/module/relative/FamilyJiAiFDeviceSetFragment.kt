/*
 * Shows the settings menu for a family member's F-series device and opens the matching child
 * settings screen when an item is tapped. initialize builds the menu from the device alias, and
 * bindEvent routes taps by each item's string resource. doExtra and onHiddenChanged reload the
 * member's alert config and device info from the server. The config is kept in familyAlertConfig
 * for the threshold screens, and the combined settings are written to
 * DeviceConfigMMKV.familyJiAiSettings. bindEvent needs initialize to have run first, because it
 * reads the adapter that initialize assigns.
 */
package com.zenvolix.maiyue.module.relative

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.entity.Entrance
import com.zenvolix.maiyue.entity.JiAiSeriesDeviceSettings
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesLocationFenceFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesBPCalibrationFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesContactFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesSOSFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesUploadHrAndBPSettingFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesUploadLocationSettingFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesUploadSpo2hSettingFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesUploadTempSettingFragment
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.ToastKit
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.toParser

class FamilyJiAiFDeviceSetFragment : CommonFragment() {

    /**
     * These come from the caller's arguments. arg1 is the member's user id, sent as uid and passed
     * on to every child screen. arg2 is the device IMEI, sent as uuid. arg3 is the alias that
     * picks the menu.
     */
    private val familyUserId: String? by lazy { arguments?.getString("arg1") }
    private val familyDeviceImei: String? by lazy { arguments?.getString("arg2") }
    private val familyDeviceAlias by lazy { arguments?.getString("arg3") }

    /**
     * Assigned in initialize; reading it before then throws.
     */
    private lateinit var adapter: FamilyFDeviceSetFragment.Companion.DeviceSetAdapter
    /**
     * Assigned only after the config request returns; the temperature, HR/BP and SpO2 items read
     * it, so a tap on them does nothing until that request has finished.
     */
    private lateinit var familyAlertConfig: AlertConfig
    override fun setViewLayout(): Int = R.layout.fragment_relative_device_setting

    override fun initialize() {
        setAppBarTitle(R.string.device_setting)
        // With no alias argument, the stored F-series alias decides the menu.
        val menus = getFunctionListByAlias(familyDeviceAlias ?: DeviceConfigMMKV.jiAiFSeriesAlias)
        adapter = FamilyFDeviceSetFragment.Companion.DeviceSetAdapter(supportActivity, menus)
        requireView().findViewById<RecyclerView>(R.id.deviceSetRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.deviceSetRecyclerView).addPaddingItemDecoration()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Items are matched by their name resource, not by position, so reordering the menu lists
        // needs no change here. Each child screen gets the user id, but under a different key:
        // arg1 for most, arg3 for temperature, arg4 for HR/BP and arg2 for SpO2.
        adapter.setOnItemClickBlock { _, position, _ ->
            when (adapter.getItem(position).name) {
                R.string.bp_calibration -> {
                    start(JiAiFSeriesBPCalibrationFragment().apply {
                        arguments = bundleOf("arg1" to familyUserId)
                    })
                }
                R.string.locate_setting -> {
                    start(JiAiFSeriesUploadLocationSettingFragment().apply {
                        arguments = bundleOf("arg1" to familyUserId)
                    })
                }
                R.string.temperature_menu -> {
                    // The guard drops the tap while no config load has yet succeeded.
                    if (::familyAlertConfig.isInitialized) start(JiAiFSeriesUploadTempSettingFragment().apply {
                        arguments = bundleOf("arg1" to familyAlertConfig.twMax, "arg2" to familyAlertConfig.twMin, "arg3" to familyUserId)
                    })
                }
                R.string.hr_and_bp_frequency -> {
                    if (::familyAlertConfig.isInitialized) start(JiAiFSeriesUploadHrAndBPSettingFragment().apply {
                        arguments = bundleOf("arg1" to familyAlertConfig.heartMax, "arg2" to familyAlertConfig.heartMin, "arg3" to familyAlertConfig.sbpMax, "arg4" to familyUserId)
                    })
                }
                R.string.spo2h_alert_setting -> {
                    if (::familyAlertConfig.isInitialized) start(JiAiFSeriesUploadSpo2hSettingFragment().apply {
                        arguments = bundleOf("arg1" to familyAlertConfig.spo2Min, "arg2" to familyUserId)
                    })
                }
                R.string.fence_setting -> {
                    start(FSeriesLocationFenceFragment().apply {
                        arguments = bundleOf("arg1" to familyUserId)
                    })
                }
                R.string.address_book -> {
                    start(JiAiFSeriesContactFragment().apply {
                        arguments = bundleOf("arg1" to familyUserId)
                    })
                }
                R.string.sos_help -> {
                    start(JiAiFSeriesSOSFragment().apply {
                        arguments = bundleOf("arg1" to familyUserId)
                    })
                }
            }
        }
    }

    override fun doExtra() {
        getFamilyDeviceSetting()
    }

    /**
     * Reloads each time the fragment becomes visible again, so the config and stored settings are
     * fetched anew after a child screen closes.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden.not()) {
            getFamilyDeviceSetting()
        }
    }

    /**
     * Makes two requests in sequence: the member's config by uid, then the device by IMEI. Each
     * falls back to the cached response if the network call fails. The same JSON is mapped twice,
     * once as AlertConfig and once as JiAiSeriesDeviceSettings. The second result is then filled
     * with device fields and stored.
     */
    private fun getFamilyDeviceSetting() {
        rxLifeScope.execute({
            val settingJson = getRequest(
                "/user/config/query",
                hashMapOf("uid" to familyUserId),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(FamilyJiAiDeviceSettingParser())
                .await()
            // This is assigned before the device request, so the threshold items work even if that
            // later request fails.
            familyAlertConfig = JsonKit.getInstance().fromJson(settingJson, AlertConfig::class.java)
            val familyDeviceSetting = JsonKit.getInstance().fromJson(settingJson, JiAiSeriesDeviceSettings::class.java)
            val familyDeviceInfo = getRequest(
                "/device/getByUuid",
                hashMapOf("uuid" to familyDeviceImei),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(FamilyJiAiDeviceInfoParser())
                .await()
            // The settings are stored first and then read back through the property. The fields
            // below are set on whatever the property returns.
            DeviceConfigMMKV.familyJiAiSettings = familyDeviceSetting
            DeviceConfigMMKV.familyJiAiSettings?.apply {
                this.imei = familyDeviceImei
                this.electric = familyDeviceInfo.electric
                // Missing coordinates become -1.0. For example, a device with no position gets lat
                // = -1.0 and lon = -1.0.
                this.lat = familyDeviceInfo.lat ?: -1.0
                this.lon = familyDeviceInfo.lon ?: -1.0
                this.phl = familyDeviceInfo.phl
                this.sos = familyDeviceInfo.sos
            } ?: run {
                ToastKit.show(R.string.cannot_find_device_info)
                supportActivity.onBackPressedSupport()
            }
        })
    }

    /**
     * The jiai-f-h66 alias gets only the location and HR/BP items (ids 1 and 3). Any other alias,
     * including null, gets all five items, ids 1 to 5.
     */
    private fun getFunctionListByAlias(alias: String?): List<Entrance> = when (alias) {
        "jiai-f-h66" -> {
            mutableListOf(
                Entrance(1, R.string.locate_setting, 0, ""),
                Entrance(3, R.string.hr_and_bp_frequency, 0, ""),
            )
        }
        else -> {
            mutableListOf(
                Entrance(1, R.string.locate_setting, 0, ""),
                Entrance(2, R.string.temperature_menu, 0, ""),
                Entrance(3, R.string.hr_and_bp_frequency, 0, ""),
                Entrance(4, R.string.spo2h_alert_setting, 0, ""),
                Entrance(5, R.string.address_book, 0, ""),
            )
        }
    }
}
