/*
 * Shows the signed-in user's devices in a swipe-to-delete list, and sends each tap to a settings
 * screen, a reconnect, or a re-pair flow depending on which product series is bound. The list is
 * reloaded from the server on every resume, pull-to-refresh and retry, while BaseService battery
 * and connection live data only redraw the rows. A row is treated as the bound device when its MAC
 * or IMEI matches, ignoring case, the value DeviceConfigMMKV stores for the saved product type.
 * That row shows battery and status, refuses deletion and opens settings on tap. Opening with the
 * first-bind flag offers the new device's switch settings, or a free-member dialog if declined.
 */
package com.zenvolix.maiyue.module.connect

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.bus.LifecycleBus
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.event.FreeMemberGiveEvent
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.loadsir.ListEmptyCallback
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesDeviceSettingActivity
import com.zenvolix.maiyue.module.connect.wSeries.simpleset.WSeriesSwitchSettingDialogFragment
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.newAlertDialog
import com.zenvolix.maiyue.tools.refresh
import com.zenvolix.maiyue.tools.setListRetry
import com.zenvolix.maiyue.view.SwipeMenuLayout
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter.Holder
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.android.synthetic.main.activity_my_connected_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyDeviceActivity : CommonActivity() {

    /**
     * Declared lateinit, so reading it before initialize assigns it throws; setListRetry in
     * bindEvent and the refresh helper both depend on it.
     */
    private lateinit var loadService: LoadService<Any?>
    private lateinit var adapter: ConnectedDeviceAdapter
    /**
     * Read once, on first access, from the "arg1" boolean extra. It is false when the extra is
     * missing, which makes doExtra return at once.
     */
    private val isFirstBind by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    override fun setViewLayout(): Int = R.layout.activity_my_connected_device

    override fun initialize() {
        setAppBarTitle(R.string.my_smart_device)
        // Registering on refreshLayout puts the loading, empty and retry states over the same view
        // that pull-to-refresh is attached to.
        loadService = LoadSir.getDefault().register(refreshLayout)
        loadService.setCallBack(ListEmptyCallback::class.java) { _, _ -> }
        // ConnectedDeviceAdapter is an inner class, so its rows read this activity's
        // currentDeviceBattery directly.
        adapter = ConnectedDeviceAdapter(this)
        deviceList.addPaddingItemDecoration()
        deviceList.adapter = adapter
        LifecycleBus(this)
    }

    override fun bindEvent() {
        collapseAppBarLeftButton.setOnClickListener { onBackPressedSupport() }
        // A battery update only changes the field the adapter reads and then rebinds every row.
        // Only the bound row of a G, S, A or Hw series device displays this number.
        BaseService.liveDeviceBattery.observe(this) {
            currentDeviceBattery = it
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        // The state value is not stored here. A full rebind is enough because onDeviceClickLogic
        // reads the live value again on each tap.
        BaseService.liveConnectingDeviceState.observe(this) {
            adapter.notifyDataSetChanged()
        }
        addDevice.setOnClickListener {
            // A null saved product type means nothing is bound, so scanning starts at once.
            // Otherwise the user must confirm unpairing, and bindAnotherDevice with a null device
            // also leads to the scan screen.
            when (val unbindType = DeviceConfigMMKV.savedProductType) {
                null -> {
                    DeviceScanQRCodeActivity.scanAndBindDirectly(this@MyDeviceActivity)
                    finish()
                }
                else -> newAlertDialog(this@MyDeviceActivity, R.string.unpair_to_connect_new_device, {
                    bindAnotherDevice(unbindType, null)
                })
            }
        }
        // The index arrives as the holder's adapter position at click time and is resolved to a
        // device here, so the device matches the current list.
        adapter.onContentClickBlock = { holder: Holder, i: Int ->
            onDeviceClickLogic(holder, adapter.getItem(i))
        }
        adapter.onDelClickBlock = { swipe: SwipeMenuLayout, i: Int ->
            if (i < 0) {
                swipe.quickClose()
                ToastKit.show(R.string.unbind_before_deleting)
            } else newAlertDialog(this@MyDeviceActivity, R.string.sure_to_delete_device, {
                swipe.quickClose()
                delDevice(i, adapter.getItem(i))
            }, {
                swipe.quickClose()
            })
        }
        // Retry, pull-to-refresh and onResume all call the same fetch, so the list has a single
        // loading path.
        loadService.setListRetry {
            fetchDeviceList()
        }
        refreshLayout.setOnRefreshListener {
            fetchDeviceList()
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also covers the first load, and picks up changes made on the
        // settings or pairing screens opened from here.
        fetchDeviceList()
    }

    override fun doExtra() {
        // The post-bind prompt appears only when the screen is opened right after a bind.
        if (!isFirstBind) {
            return
        }
        //When previously bound the JiAifSeries and the device alias is "jiai-f-h66",
        //it doesn't prompt the preferences of the binding device.
        if (DeviceConfigMMKV.savedProductType == ProductType.JiAifSeries && DeviceConfigMMKV.deviceInfo?.deviceAlias == "jiai-f-h66") {
            return
        }
        // Confirming opens the switch-setting dialog for the saved series; Hw series opens its
        // settings screen instead. S series, or any other type, falls into the else branch and
        // nothing is shown. Choosing next time shows the free-member dialog.
        newAlertDialog(this@MyDeviceActivity, R.string.setting_for_new_device, {
            when (DeviceConfigMMKV.savedProductType) {
                is ProductType.FSeries -> FSeriesSwitchSettingDialogFragment::class.java.newInstance().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    show(supportFragmentManager, null)
                }
                is ProductType.JiAifSeries -> JiAiFSeriesSwitchSettingDialogFragment::class.java.newInstance().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    show(supportFragmentManager, null)
                }
                is ProductType.ASeries -> ASeriesSwitchSettingDialogFragment::class.java.newInstance().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    show(supportFragmentManager, null)
                }
                is ProductType.GSeries -> GSeriesSwitchSettingDialogFragment::class.java.newInstance().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    show(supportFragmentManager, null)
                }
                is ProductType.HwSeries -> HwSeriesDeviceSettingsActivity.goSetting(this@MyDeviceActivity)
                is ProductType.WSeries -> WSeriesSwitchSettingDialogFragment::class.java.newInstance().run {
                    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    show(supportFragmentManager, null)
                }
                else -> Unit
            }

        }, {
            popUpFreeMemberDialog(FreeMemberGiveEvent())
        }, R.string.ok, R.string.next_time)
    }

    /**
     * Called directly from doExtra, and also received as an EventBus subscriber on the main
     * thread. Without a saved user it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun popUpFreeMemberDialog(event: FreeMemberGiveEvent) {
        val user = UserConfigMMKV.user ?: return
        // rxLifeScope ties the launched work to this activity's lifecycle.
        rxLifeScope.launch {
            showFreeMemberDialog(user, this@MyDeviceActivity)
        }
    }

    private fun fetchDeviceList() {
        // Without a saved user nothing is requested, and the list keeps whatever it last showed.
        val user = UserConfigMMKV.user ?: return
        val data = hashMapOf("uid" to user.uid)
        // The uid is the only request parameter. The adapter, load service and refresh layout are
        // passed to the shared refresh helper along with the endpoint path.
        refresh(data, 30, "/user/device/getUserMatch", true, adapter = adapter, loadService = loadService, refreshLayout = refreshLayout)
    }

    /**
     * Holds the last percentage from BaseService.liveDeviceBattery. It starts at 0, so the bound
     * row shows 0% until the first update arrives.
     */
    private var currentDeviceBattery = 0
    /**
     * Branches are tried in order. A series branch matches only when the saved type is that series
     * and the row's MAC or IMEI equals the stored one, ignoring case.
     */
    private fun onDeviceClickLogic(holder: Holder, device: PlatformSupportDevice) {
        val unbindType: ProductType? = DeviceConfigMMKV.savedProductType
        when {
            // With nothing bound, a confirmed tap reconnects this device directly and closes the
            // screen.
            unbindType == null -> {
                newAlertDialog(this, R.string.sure_to_connect_to_this_device, {
                    connectDevice(device)
                })
                return
            }
            // For a null MAC the safe call yields null and the == true check fails, so that row
            // falls through to the else branch.
            unbindType is ProductType.GSeries && device.mac?.equals(DeviceConfigMMKV.gSeriesDeviceMac, true) == true -> {
                // Settings open only when the live state equals 139. Any other value, null
                // included, offers a reconnect that ends at the scan screen.
                if (BaseService.liveConnectingDeviceState.value == 139) {
                    startActivity(Intent(this@MyDeviceActivity, GSeriesDeviceSettingsActivity::class.java))
                } else newAlertDialog(this, R.string.device_is_offline_need_reconnect, {
                    bindAnotherDevice(unbindType, null)
                })
            }
            unbindType is ProductType.SSeries && device.mac?.equals(DeviceConfigMMKV.sSeriesDeviceMac, true) == true -> {
                if (BaseService.liveConnectingDeviceState.value == 139) {
                    startActivity(Intent(this@MyDeviceActivity, SSeriesDeviceSettingsActivity::class.java))
                } else newAlertDialog(this, R.string.device_is_offline_need_reconnect, {
                    bindAnotherDevice(unbindType, null)
                })
            }
            // The IMEI-matched series (F, JiAi, W) open their settings without checking the live
            // connection state.
            unbindType is ProductType.FSeries && device.imei?.equals(DeviceConfigMMKV.fSeriesDeviceIMEI, true) == true -> startActivity(Intent(this@MyDeviceActivity, FSeriesDeviceSettingsActivity::class.java))
            unbindType is ProductType.ASeries && device.mac?.equals(DeviceConfigMMKV.aSeriesDeviceMac, true) == true -> {
                if (BaseService.liveConnectingDeviceState.value == 139) {
                    startActivity(Intent(this@MyDeviceActivity, ASeriesDeviceSettingsActivity::class.java))
                } else newAlertDialog(this, R.string.device_is_offline_need_reconnect, {
                    bindAnotherDevice(unbindType, null)
                })
            }
            unbindType is ProductType.JiAifSeries && device.imei?.equals(DeviceConfigMMKV.jiAiFSeriesDeviceIMEI, true) == true -> startActivity(Intent(this@MyDeviceActivity, JiAiFSeriesDeviceSettingsActivity::class.java))
            unbindType is ProductType.HwSeries && device.mac?.equals(DeviceConfigMMKV.deviceInfo?.mac, true) == true -> {
                if (BaseService.liveConnectingDeviceState.value == 139) {
                    startActivity(Intent(this@MyDeviceActivity, HwSeriesDeviceSettingsActivity::class.java))
                } else newAlertDialog(this, R.string.device_is_offline_need_reconnect, {
                    bindAnotherDevice(unbindType, null)
                })
            }
            unbindType is ProductType.WSeries && device.imei?.equals(DeviceConfigMMKV.wSeriesDeviceIMEI, true) == true -> startActivity(Intent(this@MyDeviceActivity, WSeriesDeviceSettingActivity::class.java))
            else -> newAlertDialog(this, R.string.unpair_to_connect_new_device, {
                bindAnotherDevice(unbindType, device)
            })
        }

    }

    /**
     * Syncs the unbind state for the row's MAC and IMEI to the cloud, then reloads the list. The
     * progress dialog show and dismiss callbacks are passed alongside the work.
     */
    fun delDevice(position: Int, device: PlatformSupportDevice) {
        rxLifeScope.execute({
            DeviceConfigMMKV.syncUnbindStateToCloud(device.mac, device.imei)
            fetchDeviceList()
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }

    /**
     * With a device it reconnects to that device; with null it opens the QR scanner. Both paths
     * close this screen. The same progress dialog callbacks wrap the work.
     */
    fun bindAnotherDevice(unbindType: ProductType, device: PlatformSupportDevice?) {
        rxLifeScope.execute({
            if (device != null) {
                connectDevice(device)
            } else {
                DeviceScanQRCodeActivity.scanAndBindDirectly(this@MyDeviceActivity)
                finish()
            }
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }

    /**
     * Hands the device to AddNewDeviceActivity's reconnect flow, then finishes this screen.
     */
    private fun connectDevice(device: PlatformSupportDevice) {
        AddNewDeviceActivity.reconnectDevice(this@MyDeviceActivity, device)
        finish()
    }

    /**
     * Binds PlatformSupportDevice rows and reports taps through two callbacks that bindEvent
     * assigns. Each bind reads DeviceConfigMMKV and the activity's battery field afresh.
     */
    inner class ConnectedDeviceAdapter constructor(context: Context) : ListAdapter<PlatformSupportDevice>(context, null) {

        /**
         * Receives the holder and its adapter position at the moment of the click.
         */
        var onContentClickBlock: ((Holder, Int) -> Unit)? = null
        /**
         * Receives the row's SwipeMenuLayout and either its adapter position or -1 for the bound
         * device.
         */
        var onDelClickBlock: ((SwipeMenuLayout, Int) -> Unit)? = null

        override fun setViewLayout(type: Int): Int = R.layout.item_rv_connected_device

        override fun fillContent(holder: Holder, position: Int, entity: PlatformSupportDevice) {
            // The !! throws if containerView is null. The delete listeners also cast this root to
            // SwipeMenuLayout, so the item layout's root must be that type.
            val itemView = holder.containerView!!
            itemView.findViewById<TextView>(R.id.deviceName).text = entity.name
            val isUsing = itemView.findViewById<View>(R.id.isUsing)
            // The in-use marker shows only when state is 1; any other value hides it.
            isUsing.isGone = entity.state != 1
            itemView.findViewById<View>(R.id.contentLayout).setOnClickListener {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct if rows move without a rebind.
                onContentClickBlock?.invoke(holder, holder.adapterPosition)
            }
            ImageKit.loadOssUrl(ImageKit.with(context), entity.iconPath).placeHolder().into(itemView.findViewById<ImageView>(R.id.deviceImg))
            // The bound device reports -1 so that it is unbound before it can be deleted
            when {
                // Each series branch sets the id text, battery visibility, status, alpha and
                // delete listener, so a recycled row does not keep another device's values.
                // MAC-based series show the live battery field with connected or not ready.
                // IMEI-based series show the entity's batteryPower with online or offline.
                entity.isGSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "mac:${entity.mac.orEmpty()}"
                    if (entity.mac?.equals(DeviceConfigMMKV.gSeriesDeviceMac, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${currentDeviceBattery}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady) R.string.connected else R.string.not_ready)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            // The bound row passes -1 instead of its position, which makes the
                            // activity refuse the delete.
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        // A row that is not the bound device is drawn at half opacity with its
                        // battery hidden.
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                entity.isSSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "mac:${entity.mac.orEmpty()}"
                    if (entity.mac?.equals(DeviceConfigMMKV.sSeriesDeviceMac, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${currentDeviceBattery}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady) R.string.connected else R.string.not_ready)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                entity.isFSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "imei:${entity.imei.orEmpty()}"
                    if (entity.imei?.equals(DeviceConfigMMKV.fSeriesDeviceIMEI, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        // IMEI series take the battery from the list entity returned by the
                        // server, not from BaseService live data.
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${entity.batteryPower}%"
                        // Both conditions must hold to show online: for example, a ready device
                        // whose entity reports online = 0 still shows offline.
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady && entity.online == 1) R.string.online else R.string.offline)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                entity.isJiAiSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "imei:${entity.imei.orEmpty()}"
                    if (entity.imei?.equals(DeviceConfigMMKV.jiAiFSeriesDeviceIMEI, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${entity.batteryPower}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady && entity.online == 1) R.string.online else R.string.offline)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                entity.isASeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "mac:${entity.mac.orEmpty()}"
                    if (entity.mac?.equals(DeviceConfigMMKV.aSeriesDeviceMac, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${currentDeviceBattery}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady) R.string.connected else R.string.not_ready)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                entity.isHwSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "mac:${entity.mac.orEmpty()}"
                    if (entity.mac?.equals(DeviceConfigMMKV.deviceInfo?.mac, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${currentDeviceBattery}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady) R.string.connected else R.string.not_ready)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }

                entity.isWSeries() -> {
                    itemView.findViewById<TextView>(R.id.deviceId).text = "imei:${entity.imei.orEmpty()}"
                    if (entity.imei?.equals(DeviceConfigMMKV.wSeriesDeviceIMEI, true) == true) {
                        UIKit.visible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceBattery).text = "${entity.batteryPower}%"
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(if (DeviceConfigMMKV.isConnectedDeviceReady && entity.online == 1) R.string.online else R.string.offline)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = 1F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, -1)
                        }
                    } else {
                        UIKit.invisible(itemView.findViewById(R.id.deviceBattery))
                        itemView.findViewById<TextView>(R.id.deviceStatus).setText(R.string.not_connected)
                        itemView.findViewById<ConstraintLayout>(R.id.contentLayout).alpha = .5F
                        itemView.findViewById<View>(R.id.delDevice).setOnClickListener {
                            onDelClickBlock?.invoke(itemView as SwipeMenuLayout, holder.adapterPosition)
                        }
                    }
                }
                else -> itemView.findViewById<ImageView>(R.id.delDevice).setOnClickListener(null)
            }
        }
    }
}
