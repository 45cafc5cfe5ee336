/*
 * Reads the screen style, or selects a UI index together with its dial source. Replies report the
 * result and the style at byte 3.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IScreenStyleListener;
import com.evmero.protocol.model.enums.EUIFromType;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 屏幕样式。帧：{命令, 1 设置/2 读取, 结果, 样式, 表盘来源}
 */
public class ScreenStyleOperate extends AbstractBleOperate {

    @Override
    public void readScreenStyle(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_STYLE_OPRATE, READ);
    }

    @Override
    public void sendUiIndex(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int index, EUIFromType from) {
        // The source is sent as the enum's getValue(), not its ordinal, at byte 4.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.SCREEN_STYLE_OPRATE, SET, 0, index, from.getValue());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Only the style byte is reported; the dial source at byte 4 is not passed to the
        // listener.
        if (listener instanceof IScreenStyleListener) {
            ((IScreenStyleListener) listener).onScreenStyleDataChange(ok(v), u(v, 3));
        }
    }
}
