/*
 * Finds nearby watches through the G-series SDK manager and lists each one by name and address.
 * When the user picks one, the scan stops and the A-series service is started with that watch's
 * address.
 */
package com.zenvolix.maiyue.module.connect.aSeries

import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.module.connect.DeviceScanFragment
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesBleService

/** Finds A-series watches nearby; arg1 is the device model to bind, when known. */
class ASeriesScanFragment : DeviceScanFragment<SearchResult>() {
    /**
     * Without arg1, this is a bare device carrying only the A-series product, so its name is null.
     */
    private val device by lazy { arguments?.getParcelable("arg1") ?: PlatformSupportDevice(product = ProductType.ASeries.product) }

    override fun describe(item: SearchResult) = Pair(item.name, item.address)

    override fun startScan() = GSeriesBleService.manager.startScanDevice(object : SearchResponse {
        override fun onSearchStarted() {}
        override fun onDeviceFounded(device: SearchResult) = show(device)
        override fun onSearchStopped() {}
        override fun onSearchCanceled() {}
    })

    override fun bind(item: SearchResult) {
        GSeriesBleService.manager.stopScanDevice()
        // The address found in the scan becomes the MAC. The model's name is kept, and the watch's
        // advertised name is used only when the model's name is null.
        ASeriesBleService.bindDevice(device.copy(mac = item.address, name = device.name ?: item.name))
    }
}
