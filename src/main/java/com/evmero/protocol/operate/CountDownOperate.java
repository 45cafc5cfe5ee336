/*
 * Reads and sets a countdown timer and reports the device's reply as a CountDownSetting to an
 * ICountDownListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.ICountDownListener;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 倒计时。帧：{命令, 1 设置/2 读取, 结果, 秒数（2 字节，小端）, 开关}
 */
public class CountDownOperate extends AbstractBleOperate {

    @Override
    public void readCountDown(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.COUNT_DOWN_OPRATE, READ);
    }

    @Override
    public void setCountDown(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CountDownSetting s) {
        // Seconds go out low byte first: 300 is 0x012C, so the bytes are 44 and 1.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.COUNT_DOWN_OPRATE, SET, 0, s.getSeconds(), s.getSeconds() >> 8, s.isOpen() ? 1 : 0);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The reply is reassembled the same way, 44 | 1 << 8 = 300, so only 0 to 65535 seconds
        // survive a round trip. The switch reads as on only when byte 5 is 1.
        if (listener instanceof ICountDownListener) {
            ((ICountDownListener) listener).onCountDownDataChange(ok(v), new CountDownSetting(u(v, 3) | u(v, 4) << 8, u(v, 5) == 1));
        }
    }
}
