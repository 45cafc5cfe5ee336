package com.zenvolix.maiyue.module.connect.gSeries

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IABleConnectStatusListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.base.IConnectResponse
import com.evmero.protocol.listener.base.INotifyResponse
import com.evmero.protocol.listener.data.IBatteryDataListener
import com.evmero.protocol.listener.data.ICustomSettingDataListener
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener
import com.evmero.protocol.listener.data.IPwdDataListener
import com.evmero.protocol.listener.data.ISocialMsgDataListener
import com.evmero.protocol.listener.data.ISportModelStateListener
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.enums.EPwdStatus
import com.evmero.protocol.net.HttpClient
import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import kotlinx.coroutines.launch

/**
 * G-series watches, through the app's watch SDK: connect, open the notify channel, confirm the
 * password (which also reports the device functions), bind the watch to the user, read the battery,
 * then post 139. The A series runs the same protocol.
 */
open class GSeriesBleService : BaseService() {

    companion object {
        /** The functions the connected watch reports, e.g. whether it has a multi-sport mode. */
        val liveFunctionState = MutableLiveData<FunctionDeviceSupportData?>()

        /** The watch SDK, which uploads the watch's details to the app's backend. */
        val manager: VPOperateManager get() = VPOperateManager.getMangerInstance(appContext).also { HttpClient.setBaseUrl(BuildConfig.BASE_URL) }

        private val ignore = IBleWriteResponse { }

        fun bindDevice(device: PlatformSupportDevice, isReconnect: Boolean = false) =
            startDeviceService(GSeriesBleService::class.java, device, isReconnect)

        fun reconnectSavedDevice() {
            if (DeviceConfigMMKV.isGSeriesModelBound) bindDevice(DeviceConfigMMKV.deviceInfo ?: return, true)
        }

        fun disconnectDeviceService() = stop(GSeriesBleService::class.java)

        internal fun stop(service: Class<out BaseService>) {
            manager.disconnectWatch(ignore)
            appContext.stopService(Intent(appContext, service))
            liveFunctionState.postValue(null)
            liveConnectingDeviceState.postValue(201)
        }

        fun stopSportMode() = manager.stopSportModel(ignore, ISportModelStateListener { })
    }

    /** Whether the watch's link was lost since it connected: such a watch ends at 201, never 139. */
    private var linkLost = false

    override fun connect(device: PlatformSupportDevice, isReconnect: Boolean) {
        val mac = device.mac ?: return
        linkLost = false
        liveConnectingDeviceState.postValue(ConnectingDeviceSubject.ConnectingValue)
        manager.registerConnectStatusListener(mac, object : IABleConnectStatusListener {
            override fun onConnectStatusChanged(mac: String?, status: Int) {
                if (status == 2) return
                linkLost = true
                if (liveConnectingDeviceState.value == 139) liveConnectingDeviceState.postValue(201)
            }
        })
        manager.connectDevice(mac, device.name ?: "none", IConnectResponse { code, _, _ ->
            if (code != 0) liveConnectingDeviceState.postValue(134)
        }, INotifyResponse { state ->
            if (state == 0) confirmPassword(device, isReconnect)
            else liveConnectingDeviceState.postValue(134)
        })
    }

    private fun confirmPassword(device: PlatformSupportDevice, isReconnect: Boolean) {
        val password = device.password ?: "0000"
        manager.confirmDevicePwd(ignore, IPwdDataListener { pwd ->
            if (pwd.getmStatus() == EPwdStatus.CHECK_SUCCESS || pwd.getmStatus() == EPwdStatus.CHECK_AND_TIME_SUCCESS) {
                scope.launch { onPasswordConfirmed(device.copy(password = password), isReconnect) }
            } else {
                liveConnectingDeviceState.postValue(134)
            }
        }, IDeviceFuctionDataListener { liveFunctionState.postValue(it) }, ISocialMsgDataListener { },
            ICustomSettingDataListener { _, _ -> }, password, true)
    }

    private suspend fun onPasswordConfirmed(device: PlatformSupportDevice, isReconnect: Boolean) {
        if (!saveConnectedDevice(device, isReconnect)) {
            manager.disconnectWatch(ignore)
            return
        }
        if (linkLost) return liveConnectingDeviceState.postValue(201)
        manager.readBattery(ignore, IBatteryDataListener { liveDeviceBattery.postValue(it.percent) })
        liveConnectingDeviceState.value = 139 // at once, so the status listener sees a link lost from here on
    }
}
