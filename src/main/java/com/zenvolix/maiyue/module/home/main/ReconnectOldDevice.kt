/*
 * Rebinds a previously known device, with the route chosen by its product string. Three products
 * bind through their network service, show a success toast and then check active status when an
 * imei is present. Four other products are handed to AddNewDeviceActivity along with the hosting
 * activity. Unlisted products do nothing.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.AddNewDeviceActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesNetworkService
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesNetworkService
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.tools.checkBindDeviceActiveStatus
import com.zenvolix.maiyue.tools.showIconToast

suspend fun HomeXtFragment.reconnectDeviceTask(device: PlatformSupportDevice) {
    when (device.product) {
        "Y001" -> {
            // The toast shows only after this suspend call returns.
            WSeriesNetworkService.bindDevice(device)
            showIconToast(R.string.connect_success, R.drawable.ic_done)
            device.imei?.let { checkBindDeviceActiveStatus(it) }
        }

        "bestlink-f" -> {
            FSeriesNetworkService.bindDevice(device)
            showIconToast(R.string.connect_success, R.drawable.ic_done)
            device.imei?.let { checkBindDeviceActiveStatus(it) }
        }

        "jiai-f" -> {
            JiAiFSeriesNetworkService.bindDevice(device)
            showIconToast(R.string.connect_success, R.drawable.ic_done)
            device.imei?.let { checkBindDeviceActiveStatus(it) }
        }

        "huawei", "bestlink-g", "bestlink-s", "bestlink-a" -> {
            // This group gets no toast or status check here, since the activity call takes over
            // reconnection.
            AddNewDeviceActivity.reconnectDevice(supportActivity, device)
        }
    }
}
