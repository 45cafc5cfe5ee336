/*
 * Scans for HW-series watches and binds the one picked. startScan chooses
 * scanForSWithPermissionCheck or scanWithPermissionCheck by SDK level, and both paths end in scan.
 * scan passes each device object of a successful reply to show. describe and bind read the same
 * deviceName and mac keys, so a picked item becomes a PlatformSupportDevice handed to
 * HwSeriesBleService.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.os.Build
import com.huawei.health.industry.client.callback.ServiceCallback
import com.jstudio.jkit.ToastKit
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.module.connect.DeviceScanFragment
import org.json.JSONArray
import org.json.JSONObject

/** Finds the Huawei watches in range, once the location (and from Android 12 the Bluetooth) permission is granted. */
class HwSeriesScanFragment : DeviceScanFragment<JSONObject>() {

    override fun describe(item: JSONObject) = Pair(item.optString("deviceName"), item.optString("mac"))

    override fun startScan() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) scanForSWithPermissionCheck() else scanWithPermissionCheck()

    fun scan() = Watch.scan(ServiceCallback { code, data ->
        if (code == 0) JSONArray(data).let { list -> for (i in 0 until list.length()) show(list.getJSONObject(i)) }
    })

    fun scanForS() = scan()

    fun onShowRationale() = ToastKit.show(R.string.need_location_permission)

    fun onDenyGrantLocationPermission() = ToastKit.show(R.string.need_location_permission)

    /**
     * The permission result is forwarded with only its request code and grant results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        onRequestPermissionsResult(requestCode, grantResults)

    override fun bind(item: JSONObject) = HwSeriesBleService.bindDevice(PlatformSupportDevice(
        product = ProductType.HwSeries.product, name = item.optString("deviceName"), mac = item.optString("mac")))
}
