/*
 * Reads or sets how many seconds the screen stays lit, and reports each reply's result together
 * with the seconds value at byte 3.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IScreenLightTimeListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 亮屏时长（秒）。帧：{命令, 1 设置/2 读取, 结果, 秒}
 */
public class ScreenLightTimeOperate extends AbstractBleOperate {

    @Override
    public void readScreenLightTime(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_LIGTH_TIME_OPRATE, READ);
    }

    /**
     * 设置亮屏时长
     */
    @Override
    public void setScreenLightTime(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int seconds) {
        // The seconds go into a single byte of the layout, so the field covers 0 to 255.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_LIGTH_TIME_OPRATE, SET, 0, seconds);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Set and read replies are handled alike, since both carry the seconds at byte 3.
        if (listener instanceof IScreenLightTimeListener) {
            ((IScreenLightTimeListener) listener).onScreenLightTimeDataChange(ok(v), u(v, 3));
        }
    }
}
