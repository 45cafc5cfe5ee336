/*
 * Reads or sets the anti-loss switch. A SET frame carries a zero in the result position and then 1
 * or 0. Every reply is passed to the listener with ok(v) and whether byte 3 equals 1.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IFindDeviceDatalistener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 设备防丢开关。帧：{命令, 1 设置/2 读取, 结果, 开关}
 */
public class FindWatchOperate extends AbstractBleOperate {

    @Override
    public void readFindDevice(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FIND_WATCH_BY_PHON_OPRATE, READ);
    }

    @Override
    public void setEnabled(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean enable) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FIND_WATCH_BY_PHON_OPRATE, SET, 0, enable ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Any value other than 1 in byte 3 is reported as off, including unexpected values.
        if (listener instanceof IFindDeviceDatalistener) {
            ((IFindDeviceDatalistener) listener).onFindDeviceDataChange(ok(v), u(v, 3) == 1);
        }
    }
}
