package com.zenvolix.maiyue.module.connect

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.ResultBodyParser
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.showErrorToast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import rxhttp.toParser

/**
 * Base of the device services. The companion holds the live device state every screen follows:
 * 32 connecting, 139 ready, 201 disconnected, 33/38 binding steps, 134/135/137 failures.
 */
abstract class BaseService : Service() {

    companion object {
        val liveDeviceBattery = MutableLiveData<Int>()
        val liveConnectingDeviceState = MutableLiveData<Int>()
        private val bluetoothToggleState = MutableLiveData<Boolean>()
        val liveBluetoothToggleState: LiveData<Boolean> get() = bluetoothToggleState

        val appContext: Context get() = CommonApp.obtain<CommonApp>()

        /** Starts a device service that connects the device, binding it to the user unless it is the saved one. */
        fun startDeviceService(service: Class<out BaseService>, device: PlatformSupportDevice, isReconnect: Boolean) {
            appContext.startService(Intent(appContext, service).putExtra("arg1", device).putExtra("arg2", isReconnect))
        }

        fun registerReceiver(context: Context, receiver: BroadcastReceiver, action: String) {
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
            else context.registerReceiver(receiver, IntentFilter(action))
        }
    }

    object ConnectingDeviceSubject {
        const val ConnectingValue = 32
        const val ConnectExceptionValue = 135
    }

    protected val scope = MainScope()

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                BluetoothAdapter.STATE_ON -> bluetoothToggleState.postValue(true)
                BluetoothAdapter.STATE_OFF -> bluetoothToggleState.postValue(false)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        bluetoothToggleState.value = runCatching { BluetoothAdapter.getDefaultAdapter()?.isEnabled }.getOrNull()
        registerReceiver(this, bluetoothReceiver, BluetoothAdapter.ACTION_STATE_CHANGED)
    }

    override fun onDestroy() {
        unregisterReceiver(bluetoothReceiver)
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Connects the device startDeviceService hands over ("arg1"; "arg2": whether it is a reconnection). */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getParcelableExtra<PlatformSupportDevice>("arg1")?.let { connect(it, intent.getBooleanExtra("arg2", false)) }
        return START_NOT_STICKY
    }

    protected abstract fun connect(device: PlatformSupportDevice, isReconnect: Boolean)

    /**
     * Matches the connected device to the user on the server (MAC-keyed devices), so it shows in the
     * device list. The error, if any, goes back to the caller.
     */
    suspend fun syncDeviceToCloud(deviceInfo: PlatformSupportDevice): Pair<Boolean, Throwable?> {
        val uid = UserConfigMMKV.user?.uid ?: return Pair(false, null)
        return try {
            postRequest("/user/device/match", hashMapOf<String, Any?>(
                "protocolMode" to deviceInfo.protocolMode, "alias" to (deviceInfo.deviceAlias ?: deviceInfo.alias),
                "product" to deviceInfo.product, "type" to deviceInfo.type, "country" to HttpKit.currentCountry,
                "lang" to HttpKit.currentLanguage, "name" to deviceInfo.name, "mac" to deviceInfo.mac,
                "deviceDuid" to deviceInfo.deviceDuid, "uid" to uid, "serverFlag" to 2
            )).toParser(object : ResultBodyParser<Any>() {}).await()
            Pair(true, null)
        } catch (t: Throwable) {
            Pair(false, t)
        }
    }

    /** Binds a newly connected device to the user and saves it; false (state 137) when that failed. */
    protected suspend fun saveConnectedDevice(device: PlatformSupportDevice, isReconnect: Boolean): Boolean {
        if (isReconnect) return true
        liveConnectingDeviceState.postValue(33)
        val (synced, error) = syncDeviceToCloud(device)
        if (!synced) {
            liveConnectingDeviceState.postValue(137)
            error?.let { showErrorToast(it.getErrorMsg()) }
            return false
        }
        DeviceConfigMMKV.clearConfig()
        DeviceConfigMMKV.deviceInfo = device
        return true
    }
}
