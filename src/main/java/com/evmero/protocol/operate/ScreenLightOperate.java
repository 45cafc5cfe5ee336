/*
 * Reads or sets the screen brightness level. Each reply, whether to a read or to a set, is
 * reported with its result and with the level at byte 3.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IScreenLightListener;
import com.evmero.protocol.model.settings.ScreenSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 屏幕亮度。帧：{命令, 1 设置/2 读取, 结果, 亮度等级}
 */
public class ScreenLightOperate extends AbstractBleOperate {

    @Override
    public void readScreenLight(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_LIGTH_OPRATE, READ);
    }

    @Override
    public void setScreen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ScreenSetting s) {
        // The 0 fills the result byte, which per the layout carries meaning only in replies.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_LIGTH_OPRATE, SET, 0, s.getLevel());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // No length or sub-type check is made here, so a set reply also produces a ScreenSetting.
        if (listener instanceof IScreenLightListener) {
            ((IScreenLightListener) listener).onScreenLightDataChange(ok(v), new ScreenSetting(u(v, 3)));
        }
    }
}
