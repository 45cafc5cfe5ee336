/*
 * Sends the caller's operate byte on the find-phone command. Each reply's operate byte is passed,
 * together with ok(v), to an IFindDevicelistener, so start, stop and watch-initiated requests
 * share one callback.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IFindDevicelistener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 手机找手表与手表找手机。帧：{命令, 操作, 结果}，操作 1 开始、2 停止手机找手表，0 为手表请求找手机。
 */
public class FindPhoneOperate extends AbstractBleOperate {

    @Override
    public void findPhone(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int operate) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FIND_PHONE_BY_WATCH_OPERATE, operate);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // There is no opcode or length filter, so every frame routed here reaches the listener.
        if (listener instanceof IFindDevicelistener) {
            ((IFindDevicelistener) listener).onFindDevice(u(v, 1), ok(v));
        }
    }
}
