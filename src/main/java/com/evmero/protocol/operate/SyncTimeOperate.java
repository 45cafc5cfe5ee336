/*
 * Writes a date and time to the device and passes the result byte of its reply to an
 * IResponseListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IResponseListener;
import com.evmero.protocol.model.settings.DeviceTimeSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 设置设备时间。帧：{命令, 1, 结果, 年-2000, 月, 日, 时, 分, 秒}
 */
public class SyncTimeOperate extends AbstractBleOperate {

    @Override
    public void syncWeather(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, DeviceTimeSetting t) {
        // The year goes out as its offset from 2000, so a year of 2000 + n is sent as n. The 0
        // fills the result slot.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SYNC_TIME_OPRATE, SET, 0, t.getYear() - 2000, t.getMonth(),
                t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Byte 2 of the reply is the result.
        if (listener instanceof IResponseListener) {
            ((IResponseListener) listener).response(u(v, 2));
        }
    }
}
