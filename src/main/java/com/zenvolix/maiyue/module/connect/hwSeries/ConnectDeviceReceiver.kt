/*
 * Receives broadcasts carrying one given action and turns their string connectionStatus extra into
 * calls to the service's onConnectionResult. Each call uses the same deviceInfo and isReconnect
 * flag fixed at construction. Status "2" reports success unless the state already reads 33. The
 * deviceId, name and mac extras are logged, and only deviceId is used.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.module.connect.BaseService
import com.jstudio.jkit.LogKit

/**
 * Each instance is tied to one action and one device, and it passes isReconnect through unchanged
 * on every result.
 */
class ConnectDeviceReceiver(
    private val action: String,
    private val service: HwSeriesBleService,
    private val deviceInfo: PlatformSupportDevice,
    private val isReconnect: Boolean
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a different action is ignored, so the receiver reacts only to its own
        // action.
        if (intent == null || action != intent.action) {
            return
        }
        val deviceId = intent.getStringExtra("deviceId")
        val deviceName = intent.getStringExtra("deviceName")
        val deviceMac = intent.getStringExtra("mac")
        val connectionStatus = intent.getStringExtra("connectionStatus")
        LogKit.i(HwSeriesBleService.TAG, "广播监听连接 connectionStatus:$connectionStatus deviceId:$deviceId deviceName:$deviceName deviceMac:$deviceMac")
        // A null or unlisted status, and "1", change nothing. "0", "3" and "4" all go to
        // onConnectionResult with false.
        when (connectionStatus) {
            "0" -> {
                service.onConnectionResult(false, deviceInfo, isReconnect)
            }
            "1" -> {
            }
            "2" -> {
                // bindDevice2Steps posts 33 when success handling begins. A repeated "2" that
                // arrives after that post has landed is dropped, but postValue is asynchronous, so
                // one that arrives earlier can still pass.
                val state = BaseService.liveConnectingDeviceState.value
                // 已在绑定服务器阶段时忽略重复回调
                if (state != null && state == 33) {
                    LogKit.i(HwSeriesBleService.TAG, "连接成功，多次回调，不处理")
                } else {
                    LogKit.i(HwSeriesBleService.TAG, "连接成功")
                    // deviceInfo is changed in place, so this deviceId stays on the shared object
                    // for later calls.
                    deviceInfo.deviceId = deviceId
                    service.onConnectionResult(true, deviceInfo, isReconnect)
                }
            }
            "3" -> {
                // State 201 is posted before the failure result is reported.
                BaseService.liveConnectingDeviceState.postValue(201)
                service.onConnectionResult(false, deviceInfo, isReconnect)
            }
            "4" -> {
                service.onConnectionResult(false, deviceInfo, isReconnect)
            }
        }
    }
}
