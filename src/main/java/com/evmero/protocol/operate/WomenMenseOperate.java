/*
 * Reads and sets the period settings on the watch, and returns each reply's result and the decoded
 * settings to an IWomenDataListener.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IWomenDataListener;
import com.evmero.protocol.model.settings.WomenSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 女性经期。帧：{命令, 1 设置/2 读取, 结果, 阶段, 经期天数, 周期天数, 年-2000, 月, 日}
 */
public class WomenMenseOperate extends AbstractBleOperate {

    @Override
    public void readWomen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.WOMEN_MENSE_SETTING_OPRATE, READ);
    }

    @Override
    public void setWomen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WomenSetting s) {
        // The year goes out as its offset from 2000; the 0 fills the result slot.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.WOMEN_MENSE_SETTING_OPRATE, SET, 0, s.getStage(),
                s.getMenstruationDays(), s.getCycleDays(), s.getYear() - 2000, s.getMonth(), s.getDay());
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // The same layout decodes both read and set replies; the year is rebuilt by adding 2000
        // back.
        if (listener instanceof IWomenDataListener) {
            ((IWomenDataListener) listener).onWomenDataChange(ok(v),
                    new WomenSetting(u(v, 3), u(v, 4), u(v, 5), 2000 + u(v, 6), u(v, 7), u(v, 8)));
        }
    }
}
