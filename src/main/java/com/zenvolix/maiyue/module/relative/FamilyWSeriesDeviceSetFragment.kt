/*
 * Shows the settings menu for a family member's W-series device, opens a sub-screen for each entry
 * and loads that device's configuration from the server. initialize builds the adapter from a
 * fixed entry list, and bindEvent wires the back button and item taps. doExtra loads the data the
 * first time, and onHiddenChanged loads it again whenever the fragment becomes visible.
 * getFamilyDeviceSetting fetches the user config, then the device record, and merges both into the
 * W-series settings held by DeviceConfigMMKV.
 */
package com.zenvolix.maiyue.module.relative

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.entity.Entrance
import com.zenvolix.maiyue.entity.WSeriesDeviceSetting
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesLocationFenceFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesUploadBPSettingFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesUploadHrSettingFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesUploadLocationSettingFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesUploadSpo2hSettingFragment
import com.zenvolix.maiyue.module.relative.FamilyFDeviceSetFragment.Companion.DeviceSetAdapter
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.ToastKit
import kotlinx.android.synthetic.main.fragment_relative_device_setting.*
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

internal class FamilyWSeriesDeviceSetFragment : CommonFragment() {
    /**
     * Sent as "uid" in the config query and passed as "arg1" to every sub-screen; it is null when
     * the argument is absent.
     */
    private val familyUserId by lazy { arguments?.getString("arg1") }
    /**
     * Sent as the "uuid" device lookup key and copied into the stored settings as imei.
     */
    private val familyDeviceImei by lazy { arguments?.getString("arg2") }
    private lateinit var adapter: DeviceSetAdapter
    /**
     * Assigned only after the config query completes; the heart rate, SpO2 and blood pressure
     * entries read it, so a tap on them does nothing until then.
     */
    private lateinit var familyAlertConfig: AlertConfig

    override fun setViewLayout(): Int = R.layout.fragment_relative_device_setting

    override fun initialize() {
        setAppBarTitle(R.string.device_setting)
        // The adapter keeps this list, and onAdapterItemClick reads entries back by position.
        adapter = DeviceSetAdapter(supportActivity, getFunctionListByAlias())
        deviceSetRecyclerView.adapter = adapter
        deviceSetRecyclerView.addPaddingItemDecoration()
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener { supportActivity.onBackPressedSupport() }
        adapter.setOnItemClickBlock { view, pos, id -> onAdapterItemClick(view, pos, id) }
    }
    override fun doExtra() {
        getFamilyDeviceSetting()
    }
    override fun onHiddenChanged(hidden: Boolean) {
        // Only the change to visible triggers a reload, so hiding the fragment sends no request.
        if (hidden) return
        getFamilyDeviceSetting()
    }
    private fun onAdapterItemClick(view: View, pos: Int, id: Long) {
        // Entrance.name holds a string resource id, so the when branches compare resource ids.
        val data = adapter.getItem(pos)
        when (data.name) {
            R.string.locate_setting -> start(WSeriesUploadLocationSettingFragment().apply { arguments = bundleOf("arg1" to familyUserId) })
            R.string.heart_rate_menu -> if (::familyAlertConfig.isInitialized) start(
                WSeriesUploadHrSettingFragment().apply {
                    // The order of extras is max heart rate, min heart rate, then user id.
                    arguments = bundleOf("arg1" to familyAlertConfig.heartMax, "arg2" to familyAlertConfig.heartMin, "arg3" to familyUserId)
                }
            )
            R.string.spo2h_and_interval -> if (::familyAlertConfig.isInitialized) start(WSeriesUploadSpo2hSettingFragment().apply { arguments = bundleOf("arg1" to familyAlertConfig.spo2Min, "arg2" to familyUserId) })
            R.string.blood_pressure_alert_setting -> if (::familyAlertConfig.isInitialized) start(WSeriesUploadBPSettingFragment().apply { arguments = bundleOf("arg1" to familyAlertConfig.sbpMax, "arg2" to familyUserId) })
            R.string.address_book -> start(WSeriesContactFragment().apply { arguments = bundleOf("arg1" to familyUserId) })
            R.string.fence_setting -> start(FSeriesLocationFenceFragment().apply { arguments = bundleOf("arg1" to familyUserId) })
        }
    }
    private fun getFamilyDeviceSetting() {
        // The two requests run one after the other, because the device lookup starts only after
        // the config await returns; each tries the network first and falls back to cache on
        // failure.
        rxLifeScope.execute {
            val settingJson = getRequest(
                "/user/config/query",
                hashMapOf("uid" to familyUserId),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(FamilyWSeriesDeviceSetStringParser())
                .await()
            // The same raw JSON string is decoded twice, into the alert thresholds and the device
            // settings.
            familyAlertConfig = JsonKit.getInstance().fromJson(settingJson, AlertConfig::class.java)
            val familyDeviceSetting = JsonKit.getInstance().fromJson(settingJson, WSeriesDeviceSetting::class.java)

            val familyDeviceInfo = getRequest(
                "/device/getByUuid",
                hashMapOf("uuid" to familyDeviceImei),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(FamilyWSeriesDeviceSetInfoParser())
                .await()
            // The store is written first, and the fields below are then set on the value read back
            // from it.
            DeviceConfigMMKV.familyWSeriesSettings = familyDeviceSetting
            DeviceConfigMMKV.familyWSeriesSettings?.apply {
                imei = familyDeviceImei
                electric = familyDeviceInfo.electric
                // A missing latitude or longitude is stored as -1.0 rather than null.
                lat = familyDeviceInfo.lat ?: -1.0
                lon = familyDeviceInfo.lon ?: -1.0
                phl = familyDeviceInfo.phl
            } ?: apply {
                ToastKit.show(R.string.cannot_find_device_info)
                supportActivity.onBackPressedSupport()//设备不存在，退回
            }
        }
    }
    /**
     * A fixed menu whose ids and resource names do not depend on the device.
     */
    private fun getFunctionListByAlias(): MutableList<Entrance> {
        return mutableListOf(
            Entrance(1, R.string.locate_setting, 0, ""),
            Entrance(3, R.string.heart_rate_menu, 0, ""),
            Entrance(4, R.string.spo2h_and_interval, 0, ""),
            Entrance(5, R.string.blood_pressure_alert_setting, 0, ""),
            Entrance(6, R.string.address_book, 0, "")
        )
    }
}
