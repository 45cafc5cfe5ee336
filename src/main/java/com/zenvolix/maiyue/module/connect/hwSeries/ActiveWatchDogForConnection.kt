/*
 * Loops forever on the service, waking every 180000 ms (three minutes). It calls
 * connectSavedDevice only when the Bluetooth state is not false, an Hw-series model is bound, the
 * connecting state is not 139 and bindingDeviceJob is not running.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.tools.isRunning
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.delay

/**
 * 每隔3分钟检查一次连接状态，必要时重连已保存的设备。
 */
internal suspend fun HwSeriesBleService.activeWatchDogForConnection() {
    // The first check waits one full interval, so nothing is attempted in the first three minutes.
    delay(180000L)
    while (true) {
        LogKit.w(HwSeriesBleService.TAG, "1、3分钟后经过看门狗的门前，看看它有有没有偷懒")
        LogKit.w(HwSeriesBleService.TAG, "2、看看蓝牙打开没，要是没有也管不了")
        // A null toggle value counts as on; only an explicit false skips this round.
        if (BaseService.liveBluetoothToggleState.value != false) {
            LogKit.w(HwSeriesBleService.TAG, "3、绑定过设备没有？如果没有就不管了")
            if (DeviceConfigMMKV.isHwSeriesModelBound) {
                LogKit.w(HwSeriesBleService.TAG, "4、绑定过了，看看是不是已经连接好了，如果是连接了也不管了")
                if (BaseService.liveConnectingDeviceState.value != 139) {
                    LogKit.d(HwSeriesBleService.TAG, "5、是不是正在连呢？正在连的话就不好插手了")
                    if (bindingDeviceJob.isRunning.not()) {
                        LogKit.d(HwSeriesBleService.TAG, "6、没有在连，那就最后看看信息全不全")
                        if (DeviceConfigMMKV.isHwSeriesModelBound) {
                            LogKit.d(HwSeriesBleService.TAG, "7、信息是全的，重连吧")
                            connectSavedDevice()
                        }
                    }
                }
            }
        }
        delay(180000L)
    }
}
