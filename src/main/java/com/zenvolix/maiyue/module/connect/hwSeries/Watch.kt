package com.zenvolix.maiyue.module.connect.hwSeries

import android.content.Context
import com.huawei.health.industry.client.WearDeviceClient
import com.huawei.health.industry.client.callback.ServiceCallback
import org.json.JSONObject

/**
 * The app's door to the Huawei wearable client: device list, pairing, settings and queries. A
 * query request is a JSON object naming its item, plus the item's parameters.
 */
object Watch {
    fun scan(cb: ServiceCallback) = WearDeviceClient.scan(cb)

    fun connect(context: Context, mac: String, action: String) = WearDeviceClient.connect(context, mac, action)

    fun disconnect(deviceId: String) = WearDeviceClient.disconnect(deviceId)

    fun queryDeviceList(cb: ServiceCallback) = WearDeviceClient.queryDeviceList(cb)

    fun deleteDeviceById(deviceId: String?, cb: ServiceCallback) = WearDeviceClient.deleteDevice(deviceId, cb)

    fun factoryReset(deviceId: String?, cb: ServiceCallback) = WearDeviceClient.factoryReset(deviceId, cb)

    fun setCerPath(deviceId: String?, srvPath: String?, cerPath: String, p7bPath: String?, cb: ServiceCallback) =
        WearDeviceClient.setCertificatePath(deviceId, srvPath, cerPath, p7bPath, cb)

    fun set(deviceId: String, item: String, value: String, cb: ServiceCallback) = WearDeviceClient.set(deviceId, item, value, cb)

    fun query(deviceId: String, requestInfo: String, desc: String, cb: ServiceCallback) =
        WearDeviceClient.query(deviceId, JSONObject(requestInfo).getString("item"), cb)
}
