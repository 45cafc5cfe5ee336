/*
 * Starts binding a device and follows it through the shared connection state in BaseService.
 * AddNewDeviceActivity routes the device: with none handed in it shows the Huawei scan; A-series
 * devices go to ScanContainerActivity; every other series calls followBinding and then its
 * service's bindDevice. DeviceScanFragment is a generic list of found watches. Subclasses supply
 * startScan, describe and bind, and feed results through show. followBinding must run before bind
 * so its observer is in place when the service posts states.
 */
package com.zenvolix.maiyue.module.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesNetworkService
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesBleService
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesScanFragment
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesNetworkService
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesBleService
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.network.execute

/**
 * Follows a device being connected and bound: once ready (139) the device list opens with the
 * new-device setup offer; a failure is told and the screen stays.
 */
private fun CommonActivity.followBinding() {
    // LiveData hands its last value to a new observer at once, so resetting to 32 stops a 139 or
    // failure left from an earlier attempt from firing straight away.
    BaseService.liveConnectingDeviceState.value = BaseService.ConnectingDeviceSubject.ConnectingValue
    BaseService.liveConnectingDeviceState.removeObservers(this) // one observer however often a watch is chosen
    BaseService.liveConnectingDeviceState.observe(this) {
        when (it) {
            139 -> {
                // arg1 true asks MyDeviceActivity to offer setup of the new device.
                startActivity(Intent(this, MyDeviceActivity::class.java).putExtra("arg1", true))
                finish()
            }
            // The observer stays attached after a failure, so choosing another watch shows later
            // results too.
            134, 135, 137 -> ToastKit.show(R.string.connect_failed)
        }
    }
}

/** Adds a device: the Huawei watches in range, or the device handed in (from the device list or a scanned code). */
class AddNewDeviceActivity : CommonActivity() {
    companion object {
        fun bindNewDeviceManually(activity: Activity) = activity.startActivity(Intent(activity, AddNewDeviceActivity::class.java))

        fun reconnectDevice(activity: Activity, device: PlatformSupportDevice) =
            activity.startActivity(Intent(activity, AddNewDeviceActivity::class.java).putExtra("arg1", device))
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        // With no device handed in, the user picks a Huawei watch from the scan.
        val device = intent.getParcelableExtra<PlatformSupportDevice>("arg1")
        if (device == null) {
            loadRootFragment(R.id.fragmentContainer, HwSeriesScanFragment())
            return
        }
        // A-series devices do not use followBinding here; ScanContainerActivity takes them over
        // and this screen closes.
        if (device.isASeries()) {
            startActivity(Intent(this, ScanContainerActivity::class.java).putExtra("arg1", device))
            finish()
            return
        }
        followBinding()
        when {
            // Bluetooth series bind directly, while the network series run as suspend calls under
            // a progress dialog.
            device.isHwSeries() -> HwSeriesBleService.bindDevice(device)
            device.isGSeries() -> GSeriesBleService.bindDevice(device)
            device.isSSeries() -> SSeriesBleService.bindDevice(device)
            else -> rxLifeScope.execute({
                when {
                    device.isFSeries() -> FSeriesNetworkService.bindDevice(device)
                    device.isJiAiSeries() -> JiAiFSeriesNetworkService.bindDevice(device)
                    else -> WSeriesNetworkService.bindDevice(device)
                }
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }
}

/** Lists the watches found nearby; choosing one connects and binds it. */
abstract class DeviceScanFragment<T> : CommonFragment() {
    inner class FoundAdapter(context: Context) : ListAdapter<T>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_scan_device

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: T) {
            // The first value is shown as the name. The second is shown as the MAC and is also the
            // key show uses to skip duplicates.
            val (name, mac) = describe(entity)
            holder.containerView.findViewById<TextView>(R.id.scanName).text = name
            holder.containerView.findViewById<TextView>(R.id.scanMac).text = mac
        }
    }

    protected lateinit var adapter: FoundAdapter
    protected val found = mutableListOf<T>()

    abstract fun describe(item: T): Pair<String?, String?>

    abstract fun startScan()

    abstract fun bind(item: T)

    override fun setViewLayout(): Int = R.layout.fragment_device_scan

    override fun initialize() {
        setAppBarTitle(R.string.add_device)
        // adapter is lateinit, so bindEvent and show work only after initialize has run.
        adapter = FoundAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.scanDeviceList).adapter = adapter
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.rescan).setOnClickListener { startScan() }
        adapter.setOnItemClickBlock { _, position, _ ->
            (supportActivity as CommonActivity).followBinding()
            bind(adapter.getItem(position))
        }
    }

    override fun doExtra() = startScan()

    /** Shows a found watch once, however often it is reported. */
    protected fun show(item: T) {
        // Two reports with the same second value, for example the same MAC, add only the first.
        // Items whose second value is null also match each other, so only one of them is listed.
        // setData still runs when nothing was added.
        if (found.none { describe(it).second == describe(item).second }) found.add(item)
        adapter.setData(found)
    }
}
