/*
 * Shows and edits a W-series device's settings. initialize fills the header and an expandable
 * function list, and bindEvent connects back, disconnect, row clicks and toggles to private
 * handlers. doExtra loads data and may show one SIM-activation or add-contact prompt.
 * refreshSetting is the shared load path: it fetches alert config and device settings, stores the
 * settings in DeviceConfigMMKV, updates the header, card status, whitelist number and step toggle.
 * The fields it sets are read later by onItemClick and the page helpers, so they hold the last
 * successful refresh; refreshes also rerun on later resumes and when the fragment is shown again.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.amap.api.services.core.LatLonPoint
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.AlertConfig
import com.zenvolix.maiyue.entity.CardActiveStatus
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesLocationFenceFragment
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.getAddressDesc
import com.zenvolix.maiyue.tools.getInt
import com.zenvolix.maiyue.tools.newAlertDialog
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.jstudio.jkit.ToastKit

class WSeriesDeviceSettingsFragment : CommonFragment() {

    /**
     * Assigned in initialize; bindEvent sets its callbacks, so initialize must run first or the
     * lateinit access throws.
     */
    private lateinit var adapter: WSeriesFunctionListAdapter
    /**
     * The same list instance is given to the adapter, so changing an item's toggleState in
     * refreshSetting changes what the adapter draws once it is notified.
     */
    private lateinit var functionList: List<WFunctionGroupItem>
    /**
     * Stays false until the first onResume, which only sets it so that resume does not duplicate
     * doExtra's load.
     */
    private var isLoaded = false
    /**
     * Null until a refresh succeeds; the page helpers then pass 0 switches or null limits.
     */
    private var alertConfig: AlertConfig? = null

    /**
     * doExtra shows the activation prompt only when this has status 1 and data equal to the
     * literal it checks.
     */
    private var cardActiveStatus: CardActiveStatus? = null

    //是否显示白名单 非空表示自己添加 null表示平台添加
    private var cardNumberByImei: String? = null

    override fun initialize() {
        //头部图
        ImageKit.run {
            with(this@WSeriesDeviceSettingsFragment)
                .loadOssUrl(DeviceConfigMMKV.deviceInfo?.picturePath)
                .into(requireView().findViewById<ImageView>(R.id.deviceFace))
        }

        //设备型号和名称
        requireView().findViewById<TextView>(R.id.deviceModel).text =
            DeviceConfigMMKV.wSeriesDeviceName

        // Created without saved state, so earlier expansion is not restored; expandAll below opens
        // every group.
        val groupItemManager = RecyclerViewExpandableItemManager(null)
        functionList = getWSeriesFunctionList()
        adapter = WSeriesFunctionListAdapter(functionList)

        requireView().apply {
            findViewById<RecyclerView>(R.id.functionRecyclerView).adapter =
                groupItemManager.createWrappedAdapter(adapter)
            // disable change animations
            (findViewById<RecyclerView>(R.id.functionRecyclerView).itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
            }
            // Attached after the wrapped adapter is set on the same RecyclerView.
            groupItemManager.attachRecyclerView(findViewById(R.id.functionRecyclerView))
            groupItemManager.expandAll()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.disconnect).setOnClickListener {
            // When the device is not bound, the button does nothing.
            if (DeviceConfigMMKV.isWSeriesModelBound)
                unbindDeviceFromCloud(DeviceConfigMMKV.wSeriesDeviceIMEI)
        }

        // The adapter reports group and child positions, which onItemClick uses as indexes into
        // functionList.
        adapter.onItemClickBlock = { groupPosition, childPosition ->
            onItemClick(groupPosition, childPosition)
        }
        adapter.onToggleChanged = { item, isOn ->
            onToggleChange(item, isOn)
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_device_settings
    }

    override fun doExtra() {
        // Refreshes first so cardActiveStatus and cardNumberByImei are current before choosing a
        // prompt; the third and fourth lambdas show and dismiss the loading dialog.
        rxLifeScope.execute({
            refreshSetting()

            // An activation prompt ends this run through return@execute, so at most one dialog
            // appears per load.
            if (null != cardActiveStatus && cardActiveStatus!!.status == 1) {
                //未激活
                if (cardActiveStatus!!.data == "未激活") {
                    newAlertDialog(R.string.activate_watch, positiveAction = {
                        rxLifeScope.execute({
                            // After activating, the screen refreshes so cardActiveStatus reflects
                            // the new state.
                            WSeriesNetworkService.activateCard(DeviceConfigMMKV.wSeriesSettings?.imei)
                            ToastKit.show(R.string.activating_sim_card)
                            refreshSetting()
                        }, null, {
                            showProgressDialog(R.string.operating)
                        }, {
                            dismissProgressDialog()
                        })
                    }, positiveText = R.string.activate_now)

                    return@execute
                }
            }
            // A null or empty number means the local contact list is used: the prompt appears only
            // if settings phl is empty, and the return skips the whitelist query.
            if (cardNumberByImei.isNullOrEmpty()) {
                //平台管理
                if (DeviceConfigMMKV.wSeriesSettings?.phl.isNullOrEmpty()) {
                    //本地亲情号
                    newAlertDialog(R.string.ask_to_add_contact, positiveAction = {
                        start(WSeriesContactFragment())
                    })
                }
                return@execute
            }

            //自我管理 只显示白名单号码
            if (WSeriesNetworkService.queryAllWhiteListContact()
                    .isEmpty()
            ) {
                //白名单
                newAlertDialog(R.string.ask_to_add_contact, positiveAction = {
                    start(WSeriesWhiteListContactFragment())
                })
            }

        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }


    private fun toAlertReminderPage() {
        // Slot order is heart, temperature, SpO2, blood pressure, fence; with no alertConfig, all
        // five slots are 0.
        val alertSwitches = intArrayOf(
            alertConfig?.heartSwitch ?: 0,
            alertConfig?.twSwitch ?: 0,
            alertConfig?.spo2Switch ?: 0,
            alertConfig?.bpSwitch ?: 0,
            alertConfig?.fenceSwitch ?: 0
        )
        start(
            WSeriesAlertSettingFragment::class.java.newInstance()
                .apply { arguments = bundleOf("arg1" to alertSwitches) })
    }

    private fun toTempSettingPage() {
        start(
            WSeriesUploadTempSettingFragment::class.java.newInstance()
                .apply {
                    // Maximum goes under arg1 and minimum under arg2, both null when no config is
                    // loaded.
                    arguments = bundleOf("arg1" to alertConfig?.twMax, "arg2" to alertConfig?.twMin)
                })
    }

    private fun toHrSettingPage() {
        start(
            WSeriesUploadHrSettingFragment::class.java.newInstance().apply {
                arguments =
                    bundleOf("arg1" to alertConfig?.heartMax, "arg2" to alertConfig?.heartMin)
            })
    }

    private fun toBPSettingPage() {
        start(
            WSeriesUploadBPSettingFragment::class.java.newInstance().apply {
                // Only the systolic maximum is passed.
                arguments =
                    bundleOf("arg1" to alertConfig?.sbpMax)
            })
    }

    private fun toSpo2hSettingPage() {
        start(WSeriesUploadSpo2hSettingFragment::class.java.newInstance().apply {
            // Only the SpO2 minimum is passed.
            arguments =
                bundleOf("arg1" to alertConfig?.spo2Min)
        })
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows doExtra's load; later ones (e.g. back from the background) refresh.
        if (!isLoaded) {
            isLoaded = true
            return
        }

        // Later resumes refresh in the background, without a progress dialog.
        rxLifeScope.launch {
            refreshSetting()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads each time the fragment becomes visible again after being hidden.
        if (!hidden)
            rxLifeScope.launch {
                refreshSetting()
            }
    }


    private fun onItemClick(groupPosition: Int, childPosition: Int) {
        // Throws if the positions fall outside functionList, so the adapter must be built from
        // this same list.
        val childItem = functionList[groupPosition].children[childPosition]
        // Matches on the item's string resource id, so the order of the list does not matter; ids
        // not listed here do nothing.
        when (childItem.name) {
            R.string.low_battery_value_set -> {//低电量提醒
                start(WSeriesLowBatterySettingFragment())
            }
            R.string.scene_mode -> {
                start(WSeriesSetProfileFragment())
            }
            R.string.remote_shut_down -> { //远程关机
                remoteShutdownConfirm()
            }
            R.string.address_book -> { //通讯录
                // Same rule as doExtra: a null or empty number opens local contacts; otherwise it
                // opens the whitelist.
                if (cardNumberByImei.isNullOrEmpty()) {
                    //本地亲情号
                    start(WSeriesContactFragment())
                } else {
                    start(WSeriesWhiteListContactFragment())
                }
            }
            R.string.alert_reminder -> { //健康及安全提醒
                toAlertReminderPage()
            }
            R.string.blood_pressure_alert_setting -> {//血压报警值设置
                toBPSettingPage()
            }
            R.string.check_foot_print -> {
                start(WSeriesFootPrintMapFragment())
            }
            R.string.fence_setting -> {
                start(FSeriesLocationFenceFragment())
            }
            R.string.sleep_time -> {
                start(WSeriesSleepTimeFragment())
            }
            R.string.sos_setting -> { //SOS报警设置
                start(WSeriesSOSModeFragment())
            }
            R.string.heart_rate_menu -> { //心率报警值
                toHrSettingPage()
            }
            R.string.spo2h_and_interval -> { // + 血氧报警值
                toSpo2hSettingPage()
            }
            R.string.temperature_menu -> { //  体温报警值
                toTempSettingPage()
            }
            R.string.locate_setting -> { //  定位模式设置
                start(WSeriesUploadLocationSettingFragment())
            }
        }
    }


    private fun onToggleChange(item: WFunctionChildItem, isOn: Boolean) {
        rxLifeScope.execute({
            // Only the step toggle sends a request; any other toggle only leads to the refresh
            // below.
            when (item.name) {
                R.string.count_step -> { //计步
                    WSeriesNetworkService.setStepRecordSwitch(isOn.getInt())
                }
                else -> {

                }
            }

            // Reloading resets the step toggle from the device's pedo value, so the UI shows the
            // stored state, not just the tap.
            refreshSetting()
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }


    /**
     * 刷新手表信息
     */
    suspend fun refreshSetting() {
        // alertConfig is replaced before the null check below, so it updates even when no device
        // settings come back.
        val alertAndSetting = WSeriesNetworkService.getAlertAndDeviceInfo()
        alertConfig = alertAndSetting.alertConfig
        DeviceConfigMMKV.wSeriesSettings = alertAndSetting.wSeriesSetting
        // Returning here leaves the header, card status, whitelist number and step toggle as the
        // previous refresh left them.
        val wSeriesSetting = DeviceConfigMMKV.wSeriesSettings ?: return
        //设备IMEI
        requireView().findViewById<TextView>(R.id.connectState).text =
            "IMEI:" + wSeriesSetting.imei
        //电池电量
        requireView().findViewById<TextView>(R.id.deviceBattery).text =
            "${wSeriesSetting.electric}%"
        //设备额外信息
        rxLifeScope.launch {
            // Runs in its own coroutine, so the refresh continues without waiting for reverse
            // geocoding; the search radius is 200.
            val reGeocoder =
                getAddressDesc(
                    supportActivity,
                    LatLonPoint(wSeriesSetting.lat, wSeriesSetting.lon),
                    200F
                )
            // A null result or a blank formatted address both give the unknown-location text.
            val addrDesc = if (reGeocoder?.regeocodeAddress?.formatAddress.isNullOrEmpty()) {
                forString(R.string.unknown_location)
            } else {
                reGeocoder?.regeocodeAddress?.formatAddress
            }
            //设备额外信息
            requireView().findViewById<TextView>(R.id.deviceExtraInfo).text =
                forString(R.string.last_update) + ":" + wSeriesSetting.updateTime
        }

        // Both values are fetched by IMEI after the header is updated; doExtra and onItemClick
        // read them afterwards.
        cardActiveStatus = WSeriesNetworkService.getCardActiveStatus(wSeriesSetting.imei)
        cardNumberByImei = WSeriesNetworkService.shouldShowWhiteList(wSeriesSetting.imei)
        // The step item is looked up only in the second group; if it is not there, firstOrNull
        // gives null and nothing changes.
        val stepItem =
            functionList[1].children.firstOrNull {
                it.name == R.string.count_step
            }
        // A pedo of 1 shows the toggle on; any other value shows it off.
        stepItem?.toggleState = wSeriesSetting.pedo == 1
        // Notifies adapter position 5 so the row bound to the updated item is redrawn.
        adapter.notifyItemChanged(5)
    }


    private fun remoteShutdownConfirm() {
        newAlertDialog(
            R.string.sure_to_remote_turn_off,
            positiveAction = {
                rxLifeScope.execute({
                    // finish runs only after remoteShutdown returns; if it throws, the activity
                    // stays open.
                    WSeriesNetworkService.remoteShutdown()
                    supportActivity.finish()
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            }
        )

    }

    /**
     * Asks for confirmation, calls disconnectDevice, then closes the activity after it returns.
     */
    private fun unbindDeviceFromCloud(imei: String?) {
        newAlertDialog(R.string.confirm_disconnect, positiveAction = {
            rxLifeScope.execute({
                WSeriesNetworkService.disconnectDevice()
                supportActivity.finish()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        })
    }
}
